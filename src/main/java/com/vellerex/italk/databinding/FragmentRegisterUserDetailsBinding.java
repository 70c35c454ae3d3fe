/*
 * Holds final references to the views of the fragment_register_user_details layout and gives the
 * same static inflate and bind factories as the preferences binding. Overloads without a component
 * fetch DataBindingUtil's default component and forward to the deprecated overloads, which pass
 * the fixed layout id to ViewDataBinding. The class stores views and nothing else: no variables,
 * setters or listeners are declared here. A subclass must locate each view and hand all of them to
 * the protected constructor in its exact parameter order, after which callers reach the views
 * through the public fields.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.widgets.UserPresenceButton;

/**
 * Abstract so that callers depend only on the view fields; a subclass supplies the views and the
 * binding logic.
 */
public abstract class FragmentRegisterUserDetailsBinding extends ViewDataBinding {
  /**
   * Typed as a plain View, not a layout class, so only View methods are available on it; the
   * capitalized name is used as it stands by every caller.
   */
  @NonNull
  public final View ViewSeparator;

  /**
   * The only Button field in the class; click handling is not set here and must be attached by the
   * code that uses the binding.
   */
  @NonNull
  public final Button buttonUpdateVersion;

  @NonNull
  public final ImageView imageViewDarkLight;

  @NonNull
  public final ImageView imageViewExit;

  @NonNull
  public final ImageView imageViewHelp;

  @NonNull
  public final ImageView imageViewLogOut;

  @NonNull
  public final ImageView imageViewNotifications;

  @NonNull
  public final ImageView imageViewOnline;

  @NonNull
  public final ImageView imageViewPreferences;

  /**
   * imageViewPresence and imageViewPresenceArrow are separate fields, so each can be changed
   * independently of the other.
   */
  @NonNull
  public final ImageView imageViewPresence;

  @NonNull
  public final ImageView imageViewPresenceArrow;

  @NonNull
  public final ImageView imageViewPrivacy;

  @NonNull
  public final ImageView imageViewSettingBackground;

  @NonNull
  public final ImageView imageViewSettings;

  @NonNull
  public final ImageView imageViewSound;

  @NonNull
  public final ImageView imageViewTechnicianSettings;

  /**
   * A TextView whose name does not follow the textView prefix of the other text fields; callers
   * reference it as notificationsValue.
   */
  @NonNull
  public final TextView notificationsValue;

  /**
   * Typed as a plain View, like ViewSeparator, so it offers only View methods.
   */
  @NonNull
  public final View registerUserDetails;

  @NonNull
  public final RelativeLayout relativeLayoutAppSettingsPart;

  @NonNull
  public final RelativeLayout relativeLayoutBottomPart;

  @NonNull
  public final RelativeLayout relativeLayoutDarkLightPart;

  @NonNull
  public final RelativeLayout relativeLayoutExit;

  @NonNull
  public final RelativeLayout relativeLayoutHelpPart;

  @NonNull
  public final RelativeLayout relativeLayoutLogOut;

  @NonNull
  public final RelativeLayout relativeLayoutLoginPart;

  @NonNull
  public final RelativeLayout relativeLayoutNotificationsPart;

  @NonNull
  public final RelativeLayout relativeLayoutOnline;

  @NonNull
  public final RelativeLayout relativeLayoutPreferencesPart;

  @NonNull
  public final RelativeLayout relativeLayoutPresencePart;

  @NonNull
  public final RelativeLayout relativeLayoutPresenceToggle;

  @NonNull
  public final RelativeLayout relativeLayoutPrivacyPart;

  @NonNull
  public final RelativeLayout relativeLayoutSettingsPart;

  @NonNull
  public final RelativeLayout relativeLayoutSoundPart;

  @NonNull
  public final RelativeLayout relativeLayoutTechnicianSettingsPart;

  @NonNull
  public final RelativeLayout relativeLayoutUpdateVersionPart;

  /**
   * A field named rootView, filled from its own constructor parameter. The binding's root comes
   * from getRoot(), set through _root, so the two are not tied together by this code.
   */
  @NonNull
  public final RelativeLayout rootView;

  /**
   * The ScrollView field; the bound rows reachable through the relativeLayout fields sit in the
   * same layout as it.
   */
  @NonNull
  public final ScrollView scrollView;

  @NonNull
  public final TextView textViewDarkLight;

  @NonNull
  public final TextView textViewDevelopedBy;

  @NonNull
  public final TextView textViewDevelopedByUpdatePanel;

  @NonNull
  public final TextView textViewExit;

  @NonNull
  public final TextView textViewHelp;

  @NonNull
  public final TextView textViewLogOut;

  @NonNull
  public final TextView textViewNotifications;

  @NonNull
  public final TextView textViewOnline;

  @NonNull
  public final TextView textViewPreferences;

  @NonNull
  public final TextView textViewPrivacy;

  @NonNull
  public final TextView textViewSettings;

  @NonNull
  public final TextView textViewSound;

  @NonNull
  public final TextView textViewTechnicianSettings;

  @NonNull
  public final TextView textViewUpdateVersionNumber;

  @NonNull
  public final TextView textViewUserPresence;

  /**
   * Typed as the app's UserPresenceButton widget, so a subclass must pass that widget type here or
   * the call will not compile.
   */
  @NonNull
  public final UserPresenceButton userPresenceButton;

  /**
   * Parameter order must match the subclass call exactly. Long runs of one type, such as the
   * fourteen ImageViews from imageViewDarkLight to imageViewTechnicianSettings, mean a swapped
   * argument still compiles but wires the wrong view to a field.
   */
  protected FragmentRegisterUserDetailsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View ViewSeparator, Button buttonUpdateVersion,
      ImageView imageViewDarkLight, ImageView imageViewExit, ImageView imageViewHelp,
      ImageView imageViewLogOut, ImageView imageViewNotifications, ImageView imageViewOnline,
      ImageView imageViewPreferences, ImageView imageViewPresence, ImageView imageViewPresenceArrow,
      ImageView imageViewPrivacy, ImageView imageViewSettingBackground, ImageView imageViewSettings,
      ImageView imageViewSound, ImageView imageViewTechnicianSettings, TextView notificationsValue,
      View registerUserDetails, RelativeLayout relativeLayoutAppSettingsPart,
      RelativeLayout relativeLayoutBottomPart, RelativeLayout relativeLayoutDarkLightPart,
      RelativeLayout relativeLayoutExit, RelativeLayout relativeLayoutHelpPart,
      RelativeLayout relativeLayoutLogOut, RelativeLayout relativeLayoutLoginPart,
      RelativeLayout relativeLayoutNotificationsPart, RelativeLayout relativeLayoutOnline,
      RelativeLayout relativeLayoutPreferencesPart, RelativeLayout relativeLayoutPresencePart,
      RelativeLayout relativeLayoutPresenceToggle, RelativeLayout relativeLayoutPrivacyPart,
      RelativeLayout relativeLayoutSettingsPart, RelativeLayout relativeLayoutSoundPart,
      RelativeLayout relativeLayoutTechnicianSettingsPart,
      RelativeLayout relativeLayoutUpdateVersionPart, RelativeLayout rootView, ScrollView scrollView,
      TextView textViewDarkLight, TextView textViewDevelopedBy,
      TextView textViewDevelopedByUpdatePanel, TextView textViewExit, TextView textViewHelp,
      TextView textViewLogOut, TextView textViewNotifications, TextView textViewOnline,
      TextView textViewPreferences, TextView textViewPrivacy, TextView textViewSettings,
      TextView textViewSound, TextView textViewTechnicianSettings,
      TextView textViewUpdateVersionNumber, TextView textViewUserPresence,
      UserPresenceButton userPresenceButton) {
    // Java requires the superclass constructor to run first. _localFieldCount is forwarded so
    // ViewDataBinding knows how many observable fields the subclass tracks.
    super(_bindingComponent, _root, _localFieldCount);
    // Each assignment below stores the argument of the same name; the final fields cannot be
    // reassigned later, so the views are fixed for the binding's lifetime.
    this.ViewSeparator = ViewSeparator;
    this.buttonUpdateVersion = buttonUpdateVersion;
    this.imageViewDarkLight = imageViewDarkLight;
    this.imageViewExit = imageViewExit;
    this.imageViewHelp = imageViewHelp;
    this.imageViewLogOut = imageViewLogOut;
    this.imageViewNotifications = imageViewNotifications;
    this.imageViewOnline = imageViewOnline;
    this.imageViewPreferences = imageViewPreferences;
    this.imageViewPresence = imageViewPresence;
    this.imageViewPresenceArrow = imageViewPresenceArrow;
    this.imageViewPrivacy = imageViewPrivacy;
    this.imageViewSettingBackground = imageViewSettingBackground;
    this.imageViewSettings = imageViewSettings;
    this.imageViewSound = imageViewSound;
    this.imageViewTechnicianSettings = imageViewTechnicianSettings;
    this.notificationsValue = notificationsValue;
    this.registerUserDetails = registerUserDetails;
    this.relativeLayoutAppSettingsPart = relativeLayoutAppSettingsPart;
    this.relativeLayoutBottomPart = relativeLayoutBottomPart;
    this.relativeLayoutDarkLightPart = relativeLayoutDarkLightPart;
    this.relativeLayoutExit = relativeLayoutExit;
    this.relativeLayoutHelpPart = relativeLayoutHelpPart;
    this.relativeLayoutLogOut = relativeLayoutLogOut;
    this.relativeLayoutLoginPart = relativeLayoutLoginPart;
    this.relativeLayoutNotificationsPart = relativeLayoutNotificationsPart;
    this.relativeLayoutOnline = relativeLayoutOnline;
    this.relativeLayoutPreferencesPart = relativeLayoutPreferencesPart;
    this.relativeLayoutPresencePart = relativeLayoutPresencePart;
    this.relativeLayoutPresenceToggle = relativeLayoutPresenceToggle;
    this.relativeLayoutPrivacyPart = relativeLayoutPrivacyPart;
    this.relativeLayoutSettingsPart = relativeLayoutSettingsPart;
    this.relativeLayoutSoundPart = relativeLayoutSoundPart;
    this.relativeLayoutTechnicianSettingsPart = relativeLayoutTechnicianSettingsPart;
    this.relativeLayoutUpdateVersionPart = relativeLayoutUpdateVersionPart;
    this.rootView = rootView;
    this.scrollView = scrollView;
    this.textViewDarkLight = textViewDarkLight;
    this.textViewDevelopedBy = textViewDevelopedBy;
    this.textViewDevelopedByUpdatePanel = textViewDevelopedByUpdatePanel;
    this.textViewExit = textViewExit;
    this.textViewHelp = textViewHelp;
    this.textViewLogOut = textViewLogOut;
    this.textViewNotifications = textViewNotifications;
    this.textViewOnline = textViewOnline;
    this.textViewPreferences = textViewPreferences;
    this.textViewPrivacy = textViewPrivacy;
    this.textViewSettings = textViewSettings;
    this.textViewSound = textViewSound;
    this.textViewTechnicianSettings = textViewTechnicianSettings;
    this.textViewUpdateVersionNumber = textViewUpdateVersionNumber;
    this.textViewUserPresence = textViewUserPresence;
    this.userPresenceButton = userPresenceButton;
  }

  /**
   * Convenience overload for inflating into a parent container with the default component.
   */
  @NonNull
  public static FragmentRegisterUserDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The layout id is fixed, so every inflate overload produces fragment_register_user_details.
   * root and attachToRoot keep LayoutInflater's meaning: with attachToRoot true the view is added
   * to root.
   */
  @Deprecated
  @NonNull
  public static FragmentRegisterUserDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentRegisterUserDetailsBinding>inflateInternal(inflater, R.layout.fragment_register_user_details, root, attachToRoot, component);
  }

  /**
   * Overload for when no parent is known yet.
   */
  @NonNull
  public static FragmentRegisterUserDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentRegisterUserDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and attachToRoot false, so the returned binding's root is detached and
    // the caller must place it in a hierarchy.
    return ViewDataBinding.<FragmentRegisterUserDetailsBinding>inflateInternal(inflater, R.layout.fragment_register_user_details, null, false, component);
  }

  /**
   * Wraps a view already inflated from fragment_register_user_details instead of inflating a new
   * one.
   */
  public static FragmentRegisterUserDetailsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentRegisterUserDetailsBinding bind(@NonNull View view,
      @Nullable Object component) {
    // ViewDataBinding.bind returns the base type, so the result is cast to this layout's binding.
    return (FragmentRegisterUserDetailsBinding)bind(component, view, R.layout.fragment_register_user_details);
  }
}
