/*
 * Holds the views of the attachment preview layout as final fields and gives static ways to get a
 * binding: inflate creates the layout, and bind wraps one that is already inflated. Each overload
 * without a component adds DataBindingUtil's default one and calls a longer overload. Every path
 * therefore ends in a ViewDataBinding helper with R.layout.content_attachment_preview. Only a
 * subclass can call the constructor, and it sets each field once.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

/**
 * Binding for layout content_attachment_preview: the preview placeholder, the caption field
 * and the send button.
 */
public abstract class ContentAttachmentPreviewBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout frameLayoutSendPart;

  @NonNull
  public final ImageView imageViewBack;

  @NonNull
  public final EditText messageEditText;

  @NonNull
  public final RelativeLayout placeHolder;

  @NonNull
  public final RelativeLayout relativeLayoutSendPart;

  /**
   * Views arrive in field-name order; the subclass casts its binding slots to match.
   */
  protected ContentAttachmentPreviewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout frameLayoutSendPart, ImageView imageViewBack,
      EditText messageEditText, RelativeLayout placeHolder, RelativeLayout relativeLayoutSendPart) {
    // The base class is set up before any field is assigned. The field count goes to it unchanged,
    // and the preview subclass passes 0 because it observes nothing.
    super(_bindingComponent, _root, _localFieldCount);
    this.frameLayoutSendPart = frameLayoutSendPart;
    this.imageViewBack = imageViewBack;
    this.messageEditText = messageEditText;
    this.placeHolder = placeHolder;
    this.relativeLayoutSendPart = relativeLayoutSendPart;
  }

  @NonNull
  public static ContentAttachmentPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentAttachmentPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true, the inflated layout is added to root. Otherwise root, if given,
    // only supplies layout parameters for the new view.
    return ViewDataBinding.<ContentAttachmentPreviewBinding>inflateInternal(inflater, R.layout.content_attachment_preview, root, attachToRoot, component);
  }

  @NonNull
  public static ContentAttachmentPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContentAttachmentPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // to a container itself.
    return ViewDataBinding.<ContentAttachmentPreviewBinding>inflateInternal(inflater, R.layout.content_attachment_preview, null, false, component);
  }

  /**
   * The view must be the root of an inflated content_attachment_preview layout.
   */
  public static ContentAttachmentPreviewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ContentAttachmentPreviewBinding bind(@NonNull View view, @Nullable Object component) {
    // The result is cast to this abstract type, so callers reach the five view fields whichever
    // subclass created the binding.
    return (ContentAttachmentPreviewBinding)bind(component, view, R.layout.content_attachment_preview);
  }
}
