/*
 * Holds typed references to the views of the sound_settings_fragment layout and offers the static
 * methods that create or wrap that view tree. The inflate overloads pass
 * R.layout.sound_settings_fragment to ViewDataBinding.inflateInternal, and the bind overloads cast
 * the binding resolved for an existing view to this type. Overloads without a component argument
 * fill it in with DataBindingUtil.getDefaultComponent() and then call the overload that takes one.
 * A concrete subclass locates the views and hands them to the protected constructor, which only
 * stores them in public final fields. Callers then read or attach listeners through those fields
 * and never search the tree by id.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

public abstract class SoundSettingsFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageViewAutoPlayOnBluetooth;

  @NonNull
  public final ImageView imageViewEarphonesLock;

  @NonNull
  public final ImageView imageViewMicrophoneVolume;

  @NonNull
  public final ImageView imageViewPttBipOnIncoming;

  @NonNull
  public final ImageView imageViewPttBipOnOut;

  @NonNull
  public final ImageView imageViewPttDuringCellularCall;

  @NonNull
  public final ImageView imageViewPttVibrationOnIncoming;

  @NonNull
  public final ImageView imageViewSoundBoost;

  /**
   * Names such as linearLayoutPjVolumeSettings are taken as they stand, and renaming a field means
   * changing both its constructor parameter and its assignment.
   */
  @NonNull
  public final LinearLayout linearLayoutMicrophoneVolumeSettings;

  @NonNull
  public final LinearLayout linearLayoutPjVolumeSettings;

  @NonNull
  public final TextView microphoneLevel;

  /**
   * Declared as SeekBar, so callers can set progress and attach change listeners without casting;
   * the same holds for seekBarGainVolume.
   */
  @NonNull
  public final SeekBar microphoneVolumeSeekBar;

  @NonNull
  public final RelativeLayout relativeLayoutAutoPlayOnBluetooth;

  @NonNull
  public final RelativeLayout relativeLayoutEarphonesLock;

  @NonNull
  public final RelativeLayout relativeLayoutGainVolumeSettingsPart;

  @NonNull
  public final RelativeLayout relativeLayoutMicrophoneVolumeSettingsPart;

  @NonNull
  public final RelativeLayout relativeLayoutPttBipOnIncoming;

  @NonNull
  public final RelativeLayout relativeLayoutPttBipOnOut;

  @NonNull
  public final RelativeLayout relativeLayoutPttDuringCellularCall;

  @NonNull
  public final RelativeLayout relativeLayoutPttVibrationOnIncoming;

  @NonNull
  public final RelativeLayout relativeLayoutSoundBoost;

  /**
   * resetToDefaults is typed as a TextView, so any click handling attaches through the ordinary
   * View listener methods.
   */
  @NonNull
  public final TextView resetToDefaults;

  @NonNull
  public final SeekBar seekBarGainVolume;

  @NonNull
  public final LinearLayout soundSettingsParameters;

  /**
   * The switches are typed as the AppCompat SwitchCompat rather than the framework Switch, so code
   * that reads or toggles them must use this type.
   */
  @NonNull
  public final SwitchCompat switchAutoPlayOnBluetooth;

  @NonNull
  public final SwitchCompat switchEarphonesLockPTT;

  @NonNull
  public final SwitchCompat switchPttBipOnIncoming;

  @NonNull
  public final SwitchCompat switchPttBipOnOut;

  @NonNull
  public final SwitchCompat switchPttDuringCellularCall;

  @NonNull
  public final SwitchCompat switchPttVibrationOnIncoming;

  @NonNull
  public final SwitchCompat switchSoundBoost;

  @NonNull
  public final TextView textViewEarphonesLock;

  @NonNull
  public final TextView textViewPttBipOnIncoming;

  @NonNull
  public final TextView textViewPttBipOnOut;

  @NonNull
  public final TextView textViewPttDuringCellularCall;

  @NonNull
  public final TextView textViewPttVibrationOnIncoming;

  @NonNull
  public final TextView textViewSoundBoost;

  @NonNull
  public final TextView textViewUseSpeaker;

  /**
   * Arguments are matched by position, so a subclass must supply views in exactly this order. The
   * list holds long runs of one type, such as consecutive ImageViews, RelativeLayouts,
   * SwitchCompats and TextViews. Swapping two neighbours within a run still compiles, but each
   * field then refers to the other view and listeners land on the wrong control.
   */
  protected SoundSettingsFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView imageViewAutoPlayOnBluetooth, ImageView imageViewEarphonesLock,
      ImageView imageViewMicrophoneVolume, ImageView imageViewPttBipOnIncoming,
      ImageView imageViewPttBipOnOut, ImageView imageViewPttDuringCellularCall,
      ImageView imageViewPttVibrationOnIncoming, ImageView imageViewSoundBoost,
      LinearLayout linearLayoutMicrophoneVolumeSettings, LinearLayout linearLayoutPjVolumeSettings,
      TextView microphoneLevel, SeekBar microphoneVolumeSeekBar,
      RelativeLayout relativeLayoutAutoPlayOnBluetooth, RelativeLayout relativeLayoutEarphonesLock,
      RelativeLayout relativeLayoutGainVolumeSettingsPart,
      RelativeLayout relativeLayoutMicrophoneVolumeSettingsPart,
      RelativeLayout relativeLayoutPttBipOnIncoming, RelativeLayout relativeLayoutPttBipOnOut,
      RelativeLayout relativeLayoutPttDuringCellularCall,
      RelativeLayout relativeLayoutPttVibrationOnIncoming, RelativeLayout relativeLayoutSoundBoost,
      TextView resetToDefaults, SeekBar seekBarGainVolume, LinearLayout soundSettingsParameters,
      SwitchCompat switchAutoPlayOnBluetooth, SwitchCompat switchEarphonesLockPTT,
      SwitchCompat switchPttBipOnIncoming, SwitchCompat switchPttBipOnOut,
      SwitchCompat switchPttDuringCellularCall, SwitchCompat switchPttVibrationOnIncoming,
      SwitchCompat switchSoundBoost, TextView textViewEarphonesLock,
      TextView textViewPttBipOnIncoming, TextView textViewPttBipOnOut,
      TextView textViewPttDuringCellularCall, TextView textViewPttVibrationOnIncoming,
      TextView textViewSoundBoost, TextView textViewUseSpeaker) {
    // _localFieldCount goes to ViewDataBinding unchanged. The assignments that follow only store
    // references and change no view state.
    super(_bindingComponent, _root, _localFieldCount);
    this.imageViewAutoPlayOnBluetooth = imageViewAutoPlayOnBluetooth;
    this.imageViewEarphonesLock = imageViewEarphonesLock;
    this.imageViewMicrophoneVolume = imageViewMicrophoneVolume;
    this.imageViewPttBipOnIncoming = imageViewPttBipOnIncoming;
    this.imageViewPttBipOnOut = imageViewPttBipOnOut;
    this.imageViewPttDuringCellularCall = imageViewPttDuringCellularCall;
    this.imageViewPttVibrationOnIncoming = imageViewPttVibrationOnIncoming;
    this.imageViewSoundBoost = imageViewSoundBoost;
    this.linearLayoutMicrophoneVolumeSettings = linearLayoutMicrophoneVolumeSettings;
    this.linearLayoutPjVolumeSettings = linearLayoutPjVolumeSettings;
    this.microphoneLevel = microphoneLevel;
    this.microphoneVolumeSeekBar = microphoneVolumeSeekBar;
    this.relativeLayoutAutoPlayOnBluetooth = relativeLayoutAutoPlayOnBluetooth;
    this.relativeLayoutEarphonesLock = relativeLayoutEarphonesLock;
    this.relativeLayoutGainVolumeSettingsPart = relativeLayoutGainVolumeSettingsPart;
    this.relativeLayoutMicrophoneVolumeSettingsPart = relativeLayoutMicrophoneVolumeSettingsPart;
    this.relativeLayoutPttBipOnIncoming = relativeLayoutPttBipOnIncoming;
    this.relativeLayoutPttBipOnOut = relativeLayoutPttBipOnOut;
    this.relativeLayoutPttDuringCellularCall = relativeLayoutPttDuringCellularCall;
    this.relativeLayoutPttVibrationOnIncoming = relativeLayoutPttVibrationOnIncoming;
    this.relativeLayoutSoundBoost = relativeLayoutSoundBoost;
    this.resetToDefaults = resetToDefaults;
    this.seekBarGainVolume = seekBarGainVolume;
    this.soundSettingsParameters = soundSettingsParameters;
    this.switchAutoPlayOnBluetooth = switchAutoPlayOnBluetooth;
    this.switchEarphonesLockPTT = switchEarphonesLockPTT;
    this.switchPttBipOnIncoming = switchPttBipOnIncoming;
    this.switchPttBipOnOut = switchPttBipOnOut;
    this.switchPttDuringCellularCall = switchPttDuringCellularCall;
    this.switchPttVibrationOnIncoming = switchPttVibrationOnIncoming;
    this.switchSoundBoost = switchSoundBoost;
    this.textViewEarphonesLock = textViewEarphonesLock;
    this.textViewPttBipOnIncoming = textViewPttBipOnIncoming;
    this.textViewPttBipOnOut = textViewPttBipOnOut;
    this.textViewPttDuringCellularCall = textViewPttDuringCellularCall;
    this.textViewPttVibrationOnIncoming = textViewPttVibrationOnIncoming;
    this.textViewSoundBoost = textViewSoundBoost;
    this.textViewUseSpeaker = textViewUseSpeaker;
  }

  @NonNull
  public static SoundSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With a parent and attachToRoot false, the parent only supplies layout parameters, and the
    // caller, usually a fragment returning getRoot(), must attach the view itself.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SoundSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Marked deprecated, but the non-deprecated overloads still route through it with the default
    // component, so it remains the path that actually inflates with a parent.
    return ViewDataBinding.<SoundSettingsFragmentBinding>inflateInternal(inflater, R.layout.sound_settings_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static SoundSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without any parent, which suits callers that add the root view somewhere
    // themselves.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SoundSettingsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false mean the root gets no layout parameters from a container and is
    // attached nowhere until the caller adds it.
    return ViewDataBinding.<SoundSettingsFragmentBinding>inflateInternal(inflater, R.layout.sound_settings_fragment, null, false, component);
  }

  public static SoundSettingsFragmentBinding bind(@NonNull View view) {
    // Wraps a view tree that already exists instead of inflating a new one, which suits a view
    // created elsewhere from this layout.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SoundSettingsFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes that the binding resolved for R.layout.sound_settings_fragment is of this
    // type, so the view passed in should come from that layout.
    return (SoundSettingsFragmentBinding)bind(component, view, R.layout.sound_settings_fragment);
  }
}
