/*
 * Holds typed handles to the views of the fragment_chat layout and the static ways to create its
 * binding: inflate the layout, or wrap a root that is already inflated. Each public inflate or
 * bind passes DataBindingUtil's default component to its deprecated overload, which hands the
 * fixed layout id to ViewDataBinding. The concrete subclass then finds the views and passes them
 * to the protected constructor, which sets each final field once, so callers read them directly
 * after creation returns.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.widgets.AudioRecordView;
import com.vellerex.italk.gui.views.widgets.KeyNotifyEditText;
import com.vellerex.italk.gui.views.widgets.ReplayChatView;

/**
 * Binding for layout fragment_chat. The attachment panel is an included layout, bound by
 * its own binding.
 */
public abstract class FragmentChatBinding extends ViewDataBinding {
  @NonNull
  public final AudioRecordView audioRecordView;

  @NonNull
  public final CardView cardViewEditText;

  @NonNull
  public final RecyclerView chatListRecyclerView;

  /**
   * The subclass tints this with the theme primary colour on API 21 and up, and does the same for
   * the attach image button below.
   */
  @NonNull
  public final ImageView imageViewAttachFileButton;

  @NonNull
  public final ImageView imageViewAttachImageButton;

  @NonNull
  public final LinearLayout layoutMessage;

  @NonNull
  public final KeyNotifyEditText messageEditText;

  @NonNull
  public final RelativeLayout relativeLayoutDate;

  @NonNull
  public final ReplayChatView replayChatView;

  /**
   * The layout root itself: the subclass fills it from slot 0, which is the view the binding was
   * built on.
   */
  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final TextView textViewDate;

  @NonNull
  public final TextView textViewUnavailable;

  /**
   * Views arrive in field-name order; the subclass casts its binding slots to match.
   */
  protected FragmentChatBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AudioRecordView audioRecordView, CardView cardViewEditText, RecyclerView chatListRecyclerView,
      ImageView imageViewAttachFileButton, ImageView imageViewAttachImageButton,
      LinearLayout layoutMessage, KeyNotifyEditText messageEditText,
      RelativeLayout relativeLayoutDate, ReplayChatView replayChatView, RelativeLayout rootView,
      TextView textViewDate, TextView textViewUnavailable) {
    // The base constructor keeps the root and the local field count. The subclass passes 0 because
    // the layout observes no fields.
    super(_bindingComponent, _root, _localFieldCount);
    // Each view is stored as given, with no null check, so the @NonNull marks rely on the
    // subclass's casts.
    this.audioRecordView = audioRecordView;
    this.cardViewEditText = cardViewEditText;
    this.chatListRecyclerView = chatListRecyclerView;
    this.imageViewAttachFileButton = imageViewAttachFileButton;
    this.imageViewAttachImageButton = imageViewAttachImageButton;
    this.layoutMessage = layoutMessage;
    this.messageEditText = messageEditText;
    this.relativeLayoutDate = relativeLayoutDate;
    this.replayChatView = replayChatView;
    this.rootView = rootView;
    this.textViewDate = textViewDate;
    this.textViewUnavailable = textViewUnavailable;
  }

  /**
   * Uses the default binding component. With attachToRoot true, the inflated layout is also added
   * to root.
   */
  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id is fixed here, so the returned binding always matches the fields above.
    return ViewDataBinding.<FragmentChatBinding>inflateInternal(inflater, R.layout.fragment_chat, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root element's layout_ attributes are not applied to any
   * container.
   */
  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false leaves the root detached, so the caller must add it to
    // a hierarchy.
    return ViewDataBinding.<FragmentChatBinding>inflateInternal(inflater, R.layout.fragment_chat, null, false, component);
  }

  /**
   * The view must be the root of an inflated fragment_chat layout.
   */
  public static FragmentChatBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentChatBinding bind(@NonNull View view, @Nullable Object component) {
    // Nothing is inflated; the existing view tree is wrapped. The cast expects the binding made
    // for this layout id to subclass this type.
    return (FragmentChatBinding)bind(component, view, R.layout.fragment_chat);
  }
}
