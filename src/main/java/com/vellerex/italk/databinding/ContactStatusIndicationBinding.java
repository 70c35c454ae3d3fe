/*
 * Declares the typed view references of one contact row section and the static entry points that
 * inflate or bind the contact_status_indication layout. Every public field is final and filled
 * once by the protected constructor, so a subclass must hand the views over in the constructor's
 * parameter order after casting them from its own slot array. The inflate overloads end in
 * ViewDataBinding.inflateInternal and the bind overloads in ViewDataBinding.bind, each keyed by
 * R.layout.contact_status_indication. The short forms differ only in adding
 * DataBindingUtil.getDefaultComponent().
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.widgets.CircleImageView;
import com.vellerex.italk.gui.views.widgets.UserPresenceButton;

/**
 * Binding for layout contact_status_indication, the contact details part of a contact row:
 * image, name, presence, transmission indications, date and chat counter.
 */
public abstract class ContactStatusIndicationBinding extends ViewDataBinding {
  /**
   * Field names follow the view ids, so capitalised ids such as ImageViewMuteContact keep their
   * leading capital.
   */
  @NonNull
  public final ImageView ImageViewMuteContact;

  @NonNull
  public final ImageView ImageViewPinnedContact;

  @NonNull
  public final TextView TextViewDate;

  @NonNull
  public final TextView TextViewInfo;

  @NonNull
  public final TextView TextViewInfoOutgoing;

  @NonNull
  public final TextView TextViewName;

  /**
   * The only field view that ContactStatusIndicationBindingImpl.executeBindings writes to; the
   * other fields are reached by id alone.
   */
  @NonNull
  public final CheckBox checkBox;

  /**
   * Comes from id constraintLayout_datePart: the underscore is dropped and the letter after it is
   * capitalised.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutDatePart;

  @NonNull
  public final FrameLayout frameLayoutContactImage;

  @NonNull
  public final ImageView imageViewActionType;

  @NonNull
  public final ImageView imageViewActionTypeOutgoing;

  @NonNull
  public final ImageView imageViewActiveSpeakerRoleColor;

  @NonNull
  public final ImageView imageViewContact;

  /**
   * Typed as the app's CircleImageView, so the subclass cast on its slot throws ClassCastException
   * if the layout declares another view class for this id.
   */
  @NonNull
  public final CircleImageView imageViewContactBackground;

  @NonNull
  public final ImageView imageViewContactRoleColor;

  @NonNull
  public final ImageView imageViewDirection;

  @NonNull
  public final ImageView imageViewDirectionOutgoing;

  @NonNull
  public final ImageView imageViewEmergency;

  @NonNull
  public final ImageView imageViewRemove;

  @NonNull
  public final RelativeLayout relativeLayoutChatCounter;

  @NonNull
  public final TextView textViewAcronyms;

  @NonNull
  public final TextView textViewChatCounter;

  @NonNull
  public final TextView textViewSearchResult;

  /**
   * Typed as UserPresenceButton, with the same cast rule as the circle image above.
   */
  @NonNull
  public final UserPresenceButton userPresenceButton;

  /**
   * Views arrive in field-name order; the subclass casts its binding slots to match.
   */
  protected ContactStatusIndicationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView ImageViewMuteContact, ImageView ImageViewPinnedContact,
      TextView TextViewDate, TextView TextViewInfo, TextView TextViewInfoOutgoing,
      TextView TextViewName, CheckBox checkBox, ConstraintLayout constraintLayoutDatePart,
      FrameLayout frameLayoutContactImage, ImageView imageViewActionType,
      ImageView imageViewActionTypeOutgoing, ImageView imageViewActiveSpeakerRoleColor,
      ImageView imageViewContact, CircleImageView imageViewContactBackground,
      ImageView imageViewContactRoleColor, ImageView imageViewDirection,
      ImageView imageViewDirectionOutgoing, ImageView imageViewEmergency, ImageView imageViewRemove,
      RelativeLayout relativeLayoutChatCounter, TextView textViewAcronyms,
      TextView textViewChatCounter, TextView textViewSearchResult,
      UserPresenceButton userPresenceButton) {
    // _localFieldCount sizes the base class's table of observed objects; the subclass passes 0
    // because the layout observes nothing.
    super(_bindingComponent, _root, _localFieldCount);
    // Nothing here checks for null, so the @NonNull promise on each final field rests on the
    // subclass finding every view.
    this.ImageViewMuteContact = ImageViewMuteContact;
    this.ImageViewPinnedContact = ImageViewPinnedContact;
    this.TextViewDate = TextViewDate;
    this.TextViewInfo = TextViewInfo;
    this.TextViewInfoOutgoing = TextViewInfoOutgoing;
    this.TextViewName = TextViewName;
    this.checkBox = checkBox;
    this.constraintLayoutDatePart = constraintLayoutDatePart;
    this.frameLayoutContactImage = frameLayoutContactImage;
    this.imageViewActionType = imageViewActionType;
    this.imageViewActionTypeOutgoing = imageViewActionTypeOutgoing;
    this.imageViewActiveSpeakerRoleColor = imageViewActiveSpeakerRoleColor;
    this.imageViewContact = imageViewContact;
    this.imageViewContactBackground = imageViewContactBackground;
    this.imageViewContactRoleColor = imageViewContactRoleColor;
    this.imageViewDirection = imageViewDirection;
    this.imageViewDirectionOutgoing = imageViewDirectionOutgoing;
    this.imageViewEmergency = imageViewEmergency;
    this.imageViewRemove = imageViewRemove;
    this.relativeLayoutChatCounter = relativeLayoutChatCounter;
    this.textViewAcronyms = textViewAcronyms;
    this.textViewChatCounter = textViewChatCounter;
    this.textViewSearchResult = textViewSearchResult;
    this.userPresenceButton = userPresenceButton;
  }

  /**
   * Uses the default binding component. With attachToRoot true, the inflated layout is also added
   * to root.
   */
  @NonNull
  public static ContactStatusIndicationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // getDefaultComponent returns whatever DataBindingUtil.setDefaultComponent stored, which is
    // null until one is set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContactStatusIndicationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal calls DataBindingUtil.inflate with this layout id and the component, and the
    // generic argument casts the result to this type.
    return ViewDataBinding.<ContactStatusIndicationBinding>inflateInternal(inflater, R.layout.contact_status_indication, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root element's layout_ attributes are not applied to any
   * container.
   */
  @NonNull
  public static ContactStatusIndicationBinding inflate(@NonNull LayoutInflater inflater) {
    // Routes to the two-argument overload, which fixes root to null and attachToRoot to false.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ContactStatusIndicationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The returned root has no parent; the caller must add binding.getRoot() to a container
    // itself.
    return ViewDataBinding.<ContactStatusIndicationBinding>inflateInternal(inflater, R.layout.contact_status_indication, null, false, component);
  }

  /**
   * The view must be the root of an inflated contact_status_indication layout.
   */
  public static ContactStatusIndicationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ContactStatusIndicationBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind hands the view and layout id to DataBindingUtil.bind, which builds the
    // binding; it comes back as ViewDataBinding and is cast here.
    return (ContactStatusIndicationBinding)bind(component, view, R.layout.contact_status_indication);
  }
}
