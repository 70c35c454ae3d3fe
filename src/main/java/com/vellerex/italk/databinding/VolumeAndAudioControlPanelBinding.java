/*
 * Declares the volume panel's views as public final fields: a seek bar, two icons, a radio group
 * with four radio buttons, two containers and a value label. It also provides static methods that
 * inflate or bind R.layout.volume_and_audio_control_panel. The overloads without a component
 * argument delegate to the deprecated ones with DataBindingUtil's default component. Every path
 * ends in inflateInternal or the parent's bind with that layout id. A subclass passes the views in
 * through the protected constructor.
 */
package com.vellerex.italk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

public abstract class VolumeAndAudioControlPanelBinding extends ViewDataBinding {
  /**
   * Spelled SeekBarVolume with a capital S, so any reference must use that exact name.
   */
  @NonNull
  public final SeekBar SeekBarVolume;

  @NonNull
  public final ImageView imageViewMaxVolume;

  @NonNull
  public final ImageView imageViewMinVolume;

  @NonNull
  public final RadioButton radioButtonBluetooth;

  @NonNull
  public final RadioButton radioButtonEarpiece;

  @NonNull
  public final RadioButton radioButtonHeadset;

  @NonNull
  public final RadioButton radioButtonSpeaker;

  @NonNull
  public final RadioGroup radioGroupCallControls;

  @NonNull
  public final RelativeLayout relativeLayoutSeekContainer;

  @NonNull
  public final RelativeLayout relativeLayoutVolumeSeekBar;

  @NonNull
  public final TextView textViewValue;

  /**
   * Each view is stored exactly as given, so a subclass must pass the views in this parameter
   * order; _localFieldCount goes to the parent unchanged.
   */
  protected VolumeAndAudioControlPanelBinding(Object _bindingComponent, View _root,
      int _localFieldCount, SeekBar SeekBarVolume, ImageView imageViewMaxVolume,
      ImageView imageViewMinVolume, RadioButton radioButtonBluetooth, RadioButton radioButtonEarpiece,
      RadioButton radioButtonHeadset, RadioButton radioButtonSpeaker, RadioGroup radioGroupCallControls,
      RelativeLayout relativeLayoutSeekContainer, RelativeLayout relativeLayoutVolumeSeekBar,
      TextView textViewValue) {
    super(_bindingComponent, _root, _localFieldCount);
    this.SeekBarVolume = SeekBarVolume;
    this.imageViewMaxVolume = imageViewMaxVolume;
    this.imageViewMinVolume = imageViewMinVolume;
    this.radioButtonBluetooth = radioButtonBluetooth;
    this.radioButtonEarpiece = radioButtonEarpiece;
    this.radioButtonHeadset = radioButtonHeadset;
    this.radioButtonSpeaker = radioButtonSpeaker;
    this.radioGroupCallControls = radioGroupCallControls;
    this.relativeLayoutSeekContainer = relativeLayoutSeekContainer;
    this.relativeLayoutVolumeSeekBar = relativeLayoutVolumeSeekBar;
    this.textViewValue = textViewValue;
  }

  /**
   * Inflates into the given parent with the default component, attaching only when attachToRoot is
   * true.
   */
  @NonNull
  public static VolumeAndAudioControlPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static VolumeAndAudioControlPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id selects both the layout to inflate and the binding created for it.
    return ViewDataBinding.<VolumeAndAudioControlPanelBinding>inflateInternal(inflater, R.layout.volume_and_audio_control_panel, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attach, so the caller must add the returned root view itself.
   */
  @NonNull
  public static VolumeAndAudioControlPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static VolumeAndAudioControlPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent, LayoutInflater does not resolve the root's layout_ attributes against
    // any container.
    return ViewDataBinding.<VolumeAndAudioControlPanelBinding>inflateInternal(inflater, R.layout.volume_and_audio_control_panel, null, false, component);
  }

  /**
   * Wraps a view already inflated from volume_and_audio_control_panel, using the default
   * component.
   */
  public static VolumeAndAudioControlPanelBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static VolumeAndAudioControlPanelBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes the binding that the parent's bind returns for this layout id is of this
    // class.
    return (VolumeAndAudioControlPanelBinding)bind(component, view, R.layout.volume_and_audio_control_panel);
  }
}
