/*
 * Data binding class for the attachment panel layout. It exposes the panel's two linear layouts,
 * its root layout and four frame layouts as final fields, all set once in the constructor. Static
 * factories either inflate attachment_panel or bind to a view that is already inflated. Overloads
 * without a component fetch DataBindingUtil's default component and forward to the deprecated
 * overloads, which hand the layout resource to ViewDataBinding to build the concrete binding.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

public abstract class AttachmentPanelBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout LinearLayoutAttachment;

  @NonNull
  public final LinearLayout LinearLayoutAttachmentFromCamera;

  @NonNull
  public final LinearLayout attachmentPanelLayoutView;

  @NonNull
  public final FrameLayout frameLayoutAttachmentFile;

  @NonNull
  public final FrameLayout frameLayoutAttachmentFromCamera;

  @NonNull
  public final FrameLayout frameLayoutAttachmentFromGallery;

  @NonNull
  public final FrameLayout frameLayoutAttachmentLocation;

  /**
   * Only subclasses call this, with the views located in the inflated panel. _localFieldCount is
   * the number of observable fields the subclass tracks.
   */
  protected AttachmentPanelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout LinearLayoutAttachment, LinearLayout LinearLayoutAttachmentFromCamera,
      LinearLayout attachmentPanelLayoutView, FrameLayout frameLayoutAttachmentFile,
      FrameLayout frameLayoutAttachmentFromCamera, FrameLayout frameLayoutAttachmentFromGallery,
      FrameLayout frameLayoutAttachmentLocation) {
    super(_bindingComponent, _root, _localFieldCount);
    this.LinearLayoutAttachment = LinearLayoutAttachment;
    this.LinearLayoutAttachmentFromCamera = LinearLayoutAttachmentFromCamera;
    this.attachmentPanelLayoutView = attachmentPanelLayoutView;
    this.frameLayoutAttachmentFile = frameLayoutAttachmentFile;
    this.frameLayoutAttachmentFromCamera = frameLayoutAttachmentFromCamera;
    this.frameLayoutAttachmentFromGallery = frameLayoutAttachmentFromGallery;
    this.frameLayoutAttachmentLocation = frameLayoutAttachmentLocation;
  }

  @NonNull
  public static AttachmentPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates under root, attaching only when attachToRoot is true, with the default binding
    // component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AttachmentPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates attachment_panel and returns its binding, cast to this type.
    return ViewDataBinding.<AttachmentPanelBinding>inflateInternal(inflater, R.layout.attachment_panel, root, attachToRoot, component);
  }

  @NonNull
  public static AttachmentPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AttachmentPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent and no attachment, the returned root is detached, and the caller must place
    // it in a hierarchy.
    return ViewDataBinding.<AttachmentPanelBinding>inflateInternal(inflater, R.layout.attachment_panel, null, false, component);
  }

  public static AttachmentPanelBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AttachmentPanelBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds to a view already inflated from this layout. The cast holds only for views from
    // attachment_panel.
    return (AttachmentPanelBinding)bind(component, view, R.layout.attachment_panel);
  }
}
