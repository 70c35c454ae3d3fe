/*
 * Shows and edits the sound settings page. Most controls are on/off switches, each mirroring one
 * AppSettings flag, and there is a microphone-level seek bar plus an optional gain seek bar.
 * Values are read from the model held by SettingsManager, pushed into the views in afterViews and
 * again in onResume, and user changes go straight back through SettingsManager setters. The
 * microphone bar maps progress to a level that starts at 0.2 and rises 0.2 per step. The reset
 * action reloads a per-device default level from a raw JSON resource and sets gain back to 100.
 */
package com.vellerex.italk.gui.fragments;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.fragments.settings.BaseSettingsPageFragment;
import com.vellerex.italk.gui.managers.SettingsManager;
import com.vellerex.italk.gui.managers.VoiceManager;
import com.vellerex.italk.gui.views.helpers.DrawableHelper;
import com.vellerex.italk.gui.views.helpers.ThemeColorsHelper;
import com.vellerex.italk.service.models.AppSettings;
import com.vellerex.italk.service.utils.ResourcesHelper;

import org.json.JSONObject;

public class SoundSettingsFragment extends BaseSettingsPageFragment implements
        SeekBar.OnSeekBarChangeListener {

    /**
     * Level added per seek-bar step, so level = progress * 0.2 + 0.2 and progress 4 gives level
     * 1.0.
     */
    private final float VOLUME_LEVEL_FACTOR = 0.2f;
    /**
     * Level at progress 0; subtracting it before dividing by the step turns a stored level back
     * into a progress value.
     */
    private final float MINIMUM_LEVEL_FACTOR = 0.2f;
    /**
     * Turns level * 0.2 into a percent label, so level 1.0 is shown as 20%.
     */
    private final float CONVERT_TO_PERCENTAGE = 100;

    /**
     * Both managers are assigned by SoundSettingsFragment_ from singletons before afterInject
     * runs. VoiceManager receives each new microphone level when it is applied.
     */
    VoiceManager voiceManager;
    SettingsManager settingsManager;
    SwitchCompat switchAutoPlayOnBluetooth;
    SwitchCompat switchSoundBoost;
    SwitchCompat switchPttDuringCellularCall;
    SwitchCompat switchPttBipOnIncoming;
    SwitchCompat switchPttVibrationOnIncoming;
    SwitchCompat switchPttBipOnOut;
    SwitchCompat switchEarphonesLockPTT;
    SeekBar microphoneVolumeSeekBar;
    TextView microphoneLevel;
    TextView resetToDefaults;
    LinearLayout linearLayoutMicrophoneVolumeSettings;
    RelativeLayout relativeLayoutAutoPlayOnBluetooth;
    RelativeLayout relativeLayoutSoundBoost;
    ImageView imageViewAutoPlayOnBluetooth, imageViewPttDuringCellularCall,
            imageViewSoundBoost, imageViewMicrophoneVolume;
    SeekBar seekBarGainVolume;

    /**
     * Defaults used when no fragment argument overrides them; false hides the auto-play and
     * sound-boost rows.
     */
    boolean showSwitchControls = true;
    /**
     * When false, the microphone block is hidden and its seek bar never gets a listener, and reset
     * uses level 1.0 without touching the seek bar.
     */
    boolean showMicrophoneLevel = false;

    /**
     * May be null, so every reader checks it first; onResume fetches it again.
     */
    private AppSettings settingsModel;

    @Override
    protected int getTitle() {
        return R.string.sound;
    }

    /**
     * Runs once from init_ after both managers are set and before any view exists, so it only
     * loads the model.
     */
    protected void afterInject() {
        settingsModel = settingsManager.getSettingsModel();
    }

    /**
     * Runs after every view field is bound; fills the controls from the model, hides rows
     * according to the two flags and tints the four row icons with the theme's primary color.
     */
    @Override
    public void afterViews() {
        super.afterViews();
        setAutoPlayOnBluetoothSwitchValue();
        setSoundBoostSwitchValue();
        setPttDuringCellularCallValue();
        initVolumeLevels();
        // The gain seek bar may be absent from the inflated layout, leaving this field null.
        if (seekBarGainVolume != null) {
            seekBarGainVolume.setProgress(settingsModel.getGainVolume());
        }
        if (!showSwitchControls) {
            relativeLayoutAutoPlayOnBluetooth.setVisibility(View.GONE);
            relativeLayoutSoundBoost.setVisibility(View.GONE);
        }
        if (!showMicrophoneLevel) {
            linearLayoutMicrophoneVolumeSettings.setVisibility(View.GONE);
        }
        DrawableHelper.setImagesColor(
                ThemeColorsHelper.getPrimaryColor(getContext()),
                imageViewAutoPlayOnBluetooth, imageViewPttDuringCellularCall,
                imageViewSoundBoost, imageViewMicrophoneVolume
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the model again, then restores each switch before this method attaches its
        // listeners.
        settingsModel = settingsManager.getSettingsModel();
        setAutoPlayOnBluetoothSwitchValue();
        setSoundBoostSwitchValue();
        setPTT_IndicationInSwitchValue();
        setPTT_VibrationIndicationInSwitchValue();
        setPTT_IndicationOutSwitchValue();
        setEarphonesLockPTTSwitchValue();
        switchAutoPlayOnBluetooth
                .setOnCheckedChangeListener((buttonView, isChecked) -> {
                    switchAutoPlayOnBluetoothClick(isChecked);
                });
        switchPttDuringCellularCall
                .setOnCheckedChangeListener((buttonView, isChecked) -> {
                    switchPttDuringCellularCallClick(isChecked);
                });
        switchSoundBoost.setOnCheckedChangeListener((buttonView, isChecked) -> {
            switchSoundBoostClick(isChecked);
        });
        // Attached here and removed in onPause, so reset can only be triggered while the page is
        // resumed.
        resetToDefaults.setOnClickListener(view -> setDefaultMicrophoneLevels());
        switchPttBipOnIncoming.setOnCheckedChangeListener((buttonView, isChecked) -> setIndicationPTT_InClick(isChecked));
        switchPttVibrationOnIncoming.setOnCheckedChangeListener((buttonView, isChecked) -> setVibrationIndicationPTT_InClick(isChecked));
        switchPttBipOnOut.setOnCheckedChangeListener((buttonView, isChecked) -> setIndicationPTT_OutClick(isChecked));
        switchEarphonesLockPTT.setOnCheckedChangeListener((buttonView, isChecked) -> setEarphonesLockPTTClick(isChecked));
        // The gain listener is active only while resumed; its value is saved when the user
        // releases the bar.
        if (seekBarGainVolume != null) {
            seekBarGainVolume.setOnSeekBarChangeListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the reset and gain listeners are detached; the switch listeners stay attached.
        resetToDefaults.setOnClickListener(null);
        if (seekBarGainVolume != null) {
            seekBarGainVolume.setOnSeekBarChangeListener(null);
        }
    }

    /**
     * The microphone seek bar and label are initialised only when that block is shown.
     */
    private void initVolumeLevels() {
        if (showMicrophoneLevel) {
            initMicrophoneSettings();
        }
    }

    /**
     * Each set...Value helper copies one model flag into its switch and does nothing while the
     * model is null.
     */
    private void setAutoPlayOnBluetoothSwitchValue() {
        if (settingsModel != null) {
            switchAutoPlayOnBluetooth
                    .setChecked(settingsModel.isAutoPlayOnBluetooth());
        }
    }

    private void setPttDuringCellularCallValue() {
        if (settingsModel != null) {
            switchPttDuringCellularCall
                    .setChecked(settingsModel.isPttDuringCellularCall());
        }
    }

    private void setSoundBoostSwitchValue() {
        if (settingsModel != null) {
            switchSoundBoost.setChecked(settingsModel.isSoundBoost());
        }
    }

    private void setPTT_IndicationInSwitchValue() {
        if (settingsModel != null) {
            switchPttBipOnIncoming.setChecked(settingsModel.isEnablePttSoundIndicationOnIncoming());
        }
    }
    private void setPTT_VibrationIndicationInSwitchValue() {
        if (settingsModel != null) {
            switchPttVibrationOnIncoming.setChecked(settingsModel.isEnablePttVibrationIndicationOnIncoming());
        }
    }
    private void setPTT_IndicationOutSwitchValue() {
        if (settingsModel != null) {
            switchPttBipOnOut.setChecked(settingsModel.isEnablePttSoundIndicationOnOut());
        }
    }
    private void setEarphonesLockPTTSwitchValue() {
        if (settingsModel != null) {
            switchEarphonesLockPTT.setChecked(settingsModel.isPttEarphonesLockButton());
        }
    }

    private void initMicrophoneSettings() {
        // The listener is attached before the null check, so the bar still reacts to dragging
        // without a model.
        microphoneVolumeSeekBar.setOnSeekBarChangeListener(this);

        // Without a model, the seek bar and label keep whatever the layout gave them.
        if(settingsModel == null){
            return;
        }

        // This reverses the step mapping, so level 1.0 gives (1.0 - 0.2) / 0.2 = 4; the int cast
        // drops any fraction.
        microphoneVolumeSeekBar.setProgress((int) ((settingsModel.getMicrophoneLevel() - MINIMUM_LEVEL_FACTOR) / VOLUME_LEVEL_FACTOR));
        // 20 = VOLUME_LEVEL_FACTOR * CONVERT_TO_PERCENTAGE
        microphoneLevel.setText(String.format("%.0f%%%n", settingsModel.getMicrophoneLevel() * 20));
    }

    /**
     * Only refreshes the percentage label while the user drags the microphone bar. Programmatic
     * setProgress calls arrive with fromUser false and are ignored, and saving waits for
     * onStopTrackingTouch.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        if (!fromUser) {
            return;
        }
        if (seekBar.getId() == R.id.microphoneVolumeSeekBar) {
            // At progress 4: (4 * 0.2 + 0.2) * 0.2 * 100 = 20, shown as 20%.
            float levelPercentage = ((seekBar.getProgress() * VOLUME_LEVEL_FACTOR + MINIMUM_LEVEL_FACTOR) * 0.2f * CONVERT_TO_PERCENTAGE);
            if (seekBar.getId() == R.id.microphoneVolumeSeekBar) {
                microphoneLevel.setText(String.format("%.0f%%%n", levelPercentage));
            }

        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Saves when the bar is released. A microphone level goes to the model, VoiceManager and
     * SettingsManager, and then settingsChange is signalled; the gain bar's raw progress is stored
     * without that signal.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == R.id.microphoneVolumeSeekBar) {
            float microphoneLevelValue = (seekBar.getProgress() * VOLUME_LEVEL_FACTOR + MINIMUM_LEVEL_FACTOR);
            if (seekBar.getId() == R.id.microphoneVolumeSeekBar) {
                if (settingsModel != null) {
                    settingsModel.setMicrophoneLevel(microphoneLevelValue);
                }
                voiceManager.setMicrophoneLevel(microphoneLevelValue);
                settingsManager.setMicrophoneLevel(microphoneLevelValue);

            }

            settingsManager.settingsChange();

        } else if (seekBar.getId() == R.id.seekBarGainVolume) {
            settingsManager.setGainVolume(seekBar.getProgress());
        }
    }

    /**
     * Each ...Click helper forwards the new switch state to the matching SettingsManager setter.
     */
    private void switchAutoPlayOnBluetoothClick(boolean isChecked) {
        settingsManager.setAutoPlayOnBluetooth(isChecked);
    }

    private void switchPttDuringCellularCallClick(boolean isChecked) {
        settingsManager.setPttDuringCellularCall(isChecked);
    }

    private void switchSoundBoostClick(boolean isChecked) {
        settingsManager.setSoundBoost(isChecked);
    }
    private void setIndicationPTT_InClick(boolean isChecked) {
        settingsManager.setIndicationPTT_In(isChecked);
    }
    private void setVibrationIndicationPTT_InClick(boolean isChecked) {
        settingsManager.setVibrationIndicationPTT_In(isChecked);
    }

    private void setIndicationPTT_OutClick(boolean isChecked) {
        settingsManager.setIndicationPTT_Out(isChecked);
    }

    private void setEarphonesLockPTTClick(boolean isChecked) {
        settingsManager.setEarphonesLockPTT(isChecked);
    }

    /**
     * Puts the level into the model and, if the microphone block is shown, also into the seek bar,
     * label, VoiceManager and SettingsManager; settingsChange is signalled either way.
     * SoundSettingsFragment_ posts this to the UI thread because reset calls it from a background
     * thread.
     */
    protected void setSpeakerAndMicrophoneLevels(float microphoneLevelValue) {
        if (settingsModel != null) {
            settingsModel.setMicrophoneLevel(microphoneLevelValue);
        }

        if (showMicrophoneLevel) {
            // Level 1.0 gives progress 4 and a label of 1.0 * 0.2 * 100 = 20%.
            microphoneVolumeSeekBar.setProgress((int) ((microphoneLevelValue - MINIMUM_LEVEL_FACTOR) / VOLUME_LEVEL_FACTOR));
            microphoneLevel.setText(String.format("%.0f%%%n", microphoneLevelValue * VOLUME_LEVEL_FACTOR *CONVERT_TO_PERCENTAGE));
            voiceManager.setMicrophoneLevel(microphoneLevelValue);
            settingsManager.setMicrophoneLevel(microphoneLevelValue);
        }

        settingsManager.settingsChange();


    }

    /**
     * SoundSettingsFragment_ runs this whole method on a background thread, which is why its two
     * view-updating calls are posted back to the UI thread.
     */
    protected void setDefaultMicrophoneLevels() {
        try {
            JSONObject jsonObj = new JSONObject(ResourcesHelper.getRawFile(R.raw.default_speaker_microphone_levels));
            JSONObject deviceListObject = jsonObj.optJSONObject("deviceList");
            // The lookup key is MODEL_BRAND_DEVICE_MANUFACTURER, so values A, B, C and D give the
            // key A_B_C_D.
            String modelSNP = Build.MODEL + "_";
            String brandSNP = Build.BRAND + "_";
            String deviceSNP = Build.DEVICE + "_";
            String manufacturerSNP = Build.MANUFACTURER;


            JSONObject deviceObject = deviceListObject.optJSONObject(modelSNP + brandSNP + deviceSNP + manufacturerSNP);
            // Stays 1.0 when the device has no entry or the microphone block is hidden; an entry
            // without microphoneLevel also yields 1.0.
            float microphoneLevel = 1.f;
            if (deviceObject != null && showMicrophoneLevel) {
                microphoneLevel = Float.parseFloat(deviceObject.optString("microphoneLevel", "1.0"));
            }

            setSpeakerAndMicrophoneLevels(microphoneLevel);
        } catch (Exception ex) {
            Log.e(PDFDialogFragment.LOG_TAG, ex.toString());
        }


        // Gain always resets to 100, whatever the device.
        settingsManager.setGainVolume(100);

        updateSeekBarGainVolume();
    }

    /**
     * Only moves the bar; the value itself is stored by the caller.
     */
    protected void updateSeekBarGainVolume() {
        if (seekBarGainVolume != null) {
            seekBarGainVolume.setProgress(100);
        }
    }

}
