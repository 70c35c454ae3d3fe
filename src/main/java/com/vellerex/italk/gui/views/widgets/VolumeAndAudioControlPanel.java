/*
 * A call-screen widget that inflates a layout holding a volume seek bar with a floating value
 * label, plus a radio group for picking the sound output: earpiece, speaker, headset or Bluetooth.
 * The seek bar works on an offset range: progress runs from 0 to max minus min, and minVolumeLevel
 * is added back for the label and for listener callbacks. Radio clicks and user drags on the seek
 * bar are forwarded to a CallControlsListener. setup must run after construction to install the
 * seek bar listener and range, and the setRadioButton...Checked methods later sync selection and
 * volume from outside.
 */
package com.vellerex.italk.gui.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;
import com.pelberen.sdk.models.AudioSource;

public class VolumeAndAudioControlPanel extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {

    private CallControlsListener callControlsListener;
    private TextView textViewValue;
    private SeekBar seekBarVolume;
    private RelativeLayout relativeLayoutVolumeSeekBar;
    private RadioGroup radioGroupCallControls;
    private RadioButton radioButtonEarpiece;
    private RadioButton radioButtonSpeaker;
    private RadioButton radioButtonHeadset;
    private RadioButton radioButtonBluetooth;
    /**
     * Offset between absolute volume levels and seek bar progress. It stays 0 until setup runs, so
     * a setVolumeLevel call before setup uses the raw level as progress.
     */
    private int minVolumeLevel = 0;

    public VolumeAndAudioControlPanel(Context context) {
        super(context);
        initViews();
    }

    public VolumeAndAudioControlPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VolumeAndAudioControlPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setCallControlsListener(CallControlsListener callControlsListener) {
        this.callControlsListener = callControlsListener;
    }

    /**
     * Hides both sub-panels and reports both as hidden to the listener; the selected output and
     * volume are left as they are.
     */
    public void reset() {
        radioGroupCallControls.setVisibility(GONE);
        relativeLayoutVolumeSeekBar.setVisibility(GONE);
        if (callControlsListener != null) {
            callControlsListener.volumeVisible(false);
            callControlsListener.soundOutputVisible(false);
        }
    }

    /**
     * Example: min 1, max 7, current 4 gives a seek bar max of 6, progress 3 and a label of "  4".
     * Visibility is applied before the source is checked, so audioSource decides the final checked
     * button.
     */
    public void setup(boolean isHeadsetAvailable, boolean isBluetoothAvailable, int maxVolumeLevel,
                      int minVolumeLevel, int currentVolumeLevel, AudioSource audioSource, boolean isBluetoothSelected){
        // The displayed value is progress + minVolumeLevel, so the field must be set before the text is refreshed
        this.minVolumeLevel = minVolumeLevel;
        initVolumeSettings(currentVolumeLevel, maxVolumeLevel, minVolumeLevel);
        setupSoundOutputRadioGroup(isHeadsetAvailable, isBluetoothAvailable, isBluetoothSelected);
        setCheckedSoundOutputRadioButton(audioSource);
    }

    /**
     * Each of these setters also resyncs the volume, because switching output may come with a
     * different level. The progress change is not user-driven, so the listener is not told, but
     * the label is refreshed.
     */
    public void setRadioButtonHeadsetChecked(boolean isChecked, int currentVolumeLevel) {
        radioButtonHeadset.setChecked(isChecked);
        setVolumeLevel(currentVolumeLevel);
    }

    public void setRadioButtonEarpieceChecked(boolean isChecked, int currentVolumeLevel) {
        radioButtonEarpiece.setChecked(isChecked);
        setVolumeLevel(currentVolumeLevel);
    }

    public void setRadioButtonSpeakerChecked(boolean isChecked, int currentVolumeLevel) {
        radioButtonSpeaker.setChecked(isChecked);
        setVolumeLevel(currentVolumeLevel);
    }

    public void setRadioButtonBluetoothChecked(boolean isChecked, int currentVolumeLevel) {
        radioButtonBluetooth.setChecked(isChecked);
        setVolumeLevel(currentVolumeLevel);
    }

    /**
     * Headset and earpiece are shown as alternatives, never together; the speaker button's
     * visibility is not touched here. performClick checks Bluetooth and also fires
     * onBluetoothButtonClick through its click listener, which setChecked would not do.
     */
    public void setupSoundOutputRadioGroup(boolean isHeadsetAvailable, boolean isBluetoothAvailable, boolean isBluetoothSelected) {
        if (isHeadsetAvailable) {
            radioButtonHeadset.setVisibility(VISIBLE);
            radioButtonEarpiece.setVisibility(GONE);
        } else {
            radioButtonHeadset.setVisibility(GONE);
            radioButtonEarpiece.setVisibility(VISIBLE);
        }

        if (isBluetoothAvailable) {
            radioButtonBluetooth.setVisibility(VISIBLE);
            if (isBluetoothSelected) {
                radioButtonBluetooth.performClick();
            }
        } else {
            radioButtonBluetooth.setVisibility(GONE);
        }
    }

    /**
     * There is no default branch, so any other value leaves the current check unchanged; a null
     * audioSource throws NullPointerException in the switch.
     */
    private void setCheckedSoundOutputRadioButton(AudioSource audioSource) {
        switch (audioSource) {
            case SPEAKER:
                radioButtonSpeaker.setChecked(true);
                break;
            case EARPIECE:
                radioButtonEarpiece.setChecked(true);
                break;
            case HEADPHONES:
                radioButtonHeadset.setChecked(true);
                break;
            case BLUETOOTH:
                radioButtonBluetooth.setChecked(true);
                break;
        }
    }

    public boolean isSubControlsShown() {
        // isShown is true only when the view and all its ancestors are visible, so this also
        // reflects the panel's own visibility.
        return relativeLayoutVolumeSeekBar.isShown() || radioGroupCallControls.isShown();
    }
    /**
     * Converts an absolute level to progress. Example: level 5 with min 1 gives progress 4.
     */
    public void setVolumeLevel(int volumeLevel) {
        if (seekBarVolume != null) {
            seekBarVolume.setProgress(volumeLevel - minVolumeLevel);
        }
    }

    private void initViews() {
        // Inflating with attachToRoot true adds the layout as this view's child. When no binding
        // comes back, every view field stays null and setup-time calls skip their null-guarded
        // work.
        ViewDataBinding viewDataBinding = DataBindingUtil.inflate(LayoutInflater.from(getContext()),
                R.layout.volume_and_audio_control_panel, this, true);

        View view = null;
        if (viewDataBinding != null) {
            view = viewDataBinding.getRoot();
        } else {
            return;
        }

        relativeLayoutVolumeSeekBar = view.findViewById(R.id.relativeLayoutVolumeSeekBar);
        seekBarVolume = view.findViewById(R.id.SeekBarVolume);
        radioGroupCallControls =view.findViewById(R.id.radioGroupCallControls);
        radioButtonBluetooth = view.findViewById(R.id.radioButtonBluetooth);
        radioButtonHeadset = view.findViewById(R.id.radioButtonHeadset);
        radioButtonEarpiece = view.findViewById(R.id.radioButtonEarpiece);
        radioButtonSpeaker = view.findViewById(R.id.radioButtonSpeaker);
        textViewValue = view.findViewById(R.id.textViewValue);

        if(radioButtonSpeaker!=null){
            // The click handlers read callControlsListener at click time, so a listener set after
            // construction still receives clicks.
            radioButtonSpeaker.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callControlsListener != null) {
                        callControlsListener.onSpeakerButtonClick();
                    }
                }
            });
        }
        if(radioButtonEarpiece!=null){
            radioButtonEarpiece.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callControlsListener != null) {
                        callControlsListener.onEarpieceButtonClick();
                    }
                }
            });
        }
        if(radioButtonHeadset!=null){
            radioButtonHeadset.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callControlsListener != null) {
                        callControlsListener.onHeadsetButtonClick();
                    }
                }
            });
        }
        if (radioButtonBluetooth != null) {
            radioButtonBluetooth.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callControlsListener != null) {
                        callControlsListener.onBluetoothButtonClick();
                    }
                }
            });
        }
        // Posting defers the label refresh until after layout, so the label is placed from the
        // thumb's laid-out bounds.
        seekBarVolume.post(() -> {
            setProgressTextView();
        });
    }

    private void initVolumeSettings(int currentVolumeLevel, int maxVolumeLevel, int minVolumeLevel) {
        if (seekBarVolume != null) {
            // The listener is attached before setProgress, so the programmatic change also runs
            // onProgressChanged, with fromUser false.
            seekBarVolume.setOnSeekBarChangeListener(this);
            seekBarVolume.setMax(maxVolumeLevel - minVolumeLevel);
            seekBarVolume.setProgress(currentVolumeLevel - minVolumeLevel);
            setProgressTextView();
        }
    }

    private void setProgressTextView() {
        if (textViewValue != null && seekBarVolume != null) {
            // Example: progress 3 with min 1 shows "  4". The label's x follows the thumb's left
            // edge, so it moves along with the thumb.
            textViewValue.setText(String.format("  %d", seekBarVolume.getProgress() + minVolumeLevel));
            float thumbPos = seekBarVolume.getThumb().getBounds().left;
            textViewValue.setX(thumbPos);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // b is fromUser, so only drags by the user reach the listener; programmatic syncs do not
        // echo back as volume changes. The reported value is absolute: progress 2 with min 1 sends
        // 3.
        if (callControlsListener != null && b) {
            callControlsListener.onVolumeLevelChange(i + minVolumeLevel);
        }
        setProgressTextView();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    public interface CallControlsListener {
        /**
         * Receives the absolute volume level (progress plus minVolumeLevel), not raw seek bar
         * progress.
         */
        void onVolumeLevelChange(int progress);
        void onSpeakerButtonClick();
        void onEarpieceButtonClick();
        void onHeadsetButtonClick();

        void onBluetoothButtonClick();

        /**
         * Called by reset with false for both panels.
         */
        void volumeVisible(boolean isVisible);
        void soundOutputVisible(boolean isVisible);
    }
}
