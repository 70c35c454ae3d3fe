/*
 * Declares the typed view handles for the incoming-message row that carries the unread-messages
 * and date headers, plus the static entry points that create or attach a binding for that layout.
 * Each inflate overload without a component forwards to its component-taking twin with the default
 * component. Both twins end in ViewDataBinding.inflateInternal with the same layout resource. The
 * bind pair works the same way through ViewDataBinding.bind. The concrete subclass fills every
 * field once in its constructor, so the fields are final and set before any caller can read them.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.widgets.AudioPlayerView;
import com.vellerex.italk.gui.views.widgets.CircleImageView;
import com.vellerex.italk.gui.views.widgets.ReplayChatView;

/**
 * Binding for layout list_row_incoming_chat_message_with_header: the unread-messages and
 * date headers above an incoming message bubble.
 */
public abstract class ListRowIncomingChatMessageWithHeaderBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout MessageContainer;

  @NonNull
  public final TextView TextViewFrom;

  @NonNull
  public final TextView TextViewInfo;

  @NonNull
  public final TextView TextViewMessage;

  /**
   * Filled from binding slot 1, the only view that carries a binding tag; the subclass colours its
   * text on each binding pass.
   */
  @NonNull
  public final TextView TextViewUnreadMessages;

  @NonNull
  public final AudioPlayerView audioPlayerView;

  /**
   * Filled from the view whose layout id is date_header_container, so this field name does not
   * match the id.
   */
  @NonNull
  public final RelativeLayout dateHeaderContainer;

  @NonNull
  public final ImageView fileTypeIcon;

  @NonNull
  public final RelativeLayout headerUnreadMessagesPart;

  @NonNull
  public final ImageView imageViewAttached;

  @NonNull
  public final ImageView imageViewVideoIcon;

  @NonNull
  public final CircleImageView incomingMessageContactImage;

  @NonNull
  public final ProgressBar progressBarReloadAttachment;

  @NonNull
  public final RelativeLayout relativeLayoutFileAttachment;

  @NonNull
  public final RelativeLayout relativeLayoutLocation;

  @NonNull
  public final ReplayChatView replayChatView;

  @NonNull
  public final TextView textViewDate;

  @NonNull
  public final TextView textViewFileName;

  @NonNull
  public final TextView textViewFileSize;

  /**
   * Views arrive in field-name order; the subclass casts its binding slots to match.
   */
  protected ListRowIncomingChatMessageWithHeaderBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout MessageContainer, TextView TextViewFrom,
      TextView TextViewInfo, TextView TextViewMessage, TextView TextViewUnreadMessages,
      AudioPlayerView audioPlayerView, RelativeLayout dateHeaderContainer, ImageView fileTypeIcon,
      RelativeLayout headerUnreadMessagesPart, ImageView imageViewAttached,
      ImageView imageViewVideoIcon, CircleImageView incomingMessageContactImage,
      ProgressBar progressBarReloadAttachment, RelativeLayout relativeLayoutFileAttachment,
      RelativeLayout relativeLayoutLocation, ReplayChatView replayChatView, TextView textViewDate,
      TextView textViewFileName, TextView textViewFileSize) {
    // The subclass passes 0 for _localFieldCount, as this layout observes no fields.
    super(_bindingComponent, _root, _localFieldCount);
    // Each field takes exactly the view handed in, so swapping two arguments of the same type in
    // the subclass call, such as two TextViews, would fill the wrong field without any error.
    this.MessageContainer = MessageContainer;
    this.TextViewFrom = TextViewFrom;
    this.TextViewInfo = TextViewInfo;
    this.TextViewMessage = TextViewMessage;
    this.TextViewUnreadMessages = TextViewUnreadMessages;
    this.audioPlayerView = audioPlayerView;
    this.dateHeaderContainer = dateHeaderContainer;
    this.fileTypeIcon = fileTypeIcon;
    this.headerUnreadMessagesPart = headerUnreadMessagesPart;
    this.imageViewAttached = imageViewAttached;
    this.imageViewVideoIcon = imageViewVideoIcon;
    this.incomingMessageContactImage = incomingMessageContactImage;
    this.progressBarReloadAttachment = progressBarReloadAttachment;
    this.relativeLayoutFileAttachment = relativeLayoutFileAttachment;
    this.relativeLayoutLocation = relativeLayoutLocation;
    this.replayChatView = replayChatView;
    this.textViewDate = textViewDate;
    this.textViewFileName = textViewFileName;
    this.textViewFileSize = textViewFileSize;
  }

  /**
   * Uses the default binding component. With attachToRoot true, the inflated layout is also added
   * to root.
   */
  @NonNull
  public static ListRowIncomingChatMessageWithHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Only delegates; the layout resource is fixed in the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListRowIncomingChatMessageWithHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The type argument fixes the return type, so no cast is needed here, unlike on the bind path.
    return ViewDataBinding.<ListRowIncomingChatMessageWithHeaderBinding>inflateInternal(inflater, R.layout.list_row_incoming_chat_message_with_header, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root element's layout_ attributes are not applied to any
   * container.
   */
  @NonNull
  public static ListRowIncomingChatMessageWithHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Same delegation as the three-argument form, but with no parent and no attachment.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ListRowIncomingChatMessageWithHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false returns a detached view tree, which the caller must add
    // to a parent itself.
    return ViewDataBinding.<ListRowIncomingChatMessageWithHeaderBinding>inflateInternal(inflater, R.layout.list_row_incoming_chat_message_with_header, null, false, component);
  }

  /**
   * The view must be the root of an inflated list_row_incoming_chat_message_with_header layout.
   */
  public static ListRowIncomingChatMessageWithHeaderBinding bind(@NonNull View view) {
    // Forwards to the two-argument form with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ListRowIncomingChatMessageWithHeaderBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind is declared to return the base type for the given layout id, hence the
    // cast to this class.
    return (ListRowIncomingChatMessageWithHeaderBinding)bind(component, view, R.layout.list_row_incoming_chat_message_with_header);
  }
}
