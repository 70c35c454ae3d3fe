/*
 * Video preferences screen. After inflation, afterPreferences shows the stored max bandwidth as a
 * summary and enables that list only while video is on, and the change hooks keep both in step as
 * the user edits. afterViews styles the background and dividers once the view exists.
 */
package com.vellerex.italk.gui.fragments.settings;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.helpers.ColorTransparentHelper;
import com.pelberen.sdk.models.sip.VideoMaxBandWidth;

public class VideoSettingFragment extends PreferenceFragmentCompat {

    ListPreference prefMaxBandWidth;

    CheckBoxPreference prefVideoEnabled;

    void afterViews() {
        getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.wb_bg_white));
        // Dividers use the dark theme color at 0.2 alpha and are one pixel high.
        setDivider(new ColorDrawable(ColorTransparentHelper.getColorWithAlpha(ContextCompat.getColor(getContext(), R.color.wb_bg_dark), 0.2f)));
        setDividerHeight(1);
    }

    void afterPreferences() {

        // Skips the summary when no value is stored. Both prefMaxBandWidth and prefVideoEnabled
        // must be present here, since they are used without null checks.
        if (prefMaxBandWidth.getValue() != null && !prefMaxBandWidth.getValue().isEmpty()) {
            setMaxBandWidthSummery(Integer.parseInt(prefMaxBandWidth.getValue()));
        }
        prefMaxBandWidth.setEnabled(prefVideoEnabled.isChecked());
    }

    /**
     * Left empty because the preferences are inflated through addPreferencesFromResource in
     * VideoSettingFragment_.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    void preferenceIntChanged(Preference preference, int newValue) {
        // Only the max bandwidth key updates the summary; changes to any other key are ignored.
        if (preference.getKey().equals(getResources().getString(R.string.key_pref_max_band_width))) {
            setMaxBandWidthSummery(newValue);
        }
    }

    void preferenceBooleanChanged(Preference preference, Boolean newValue) {
        // The preference argument is not checked: any boolean change decides whether max bandwidth
        // can be edited.
        prefMaxBandWidth.setEnabled(newValue);
    }

    private void setMaxBandWidthSummery(int value) {
        VideoMaxBandWidth bandWidth = VideoMaxBandWidth.fromValue(value);
        // If fromValue returns null, the summary is left as it was.
        if (bandWidth != null) {
            prefMaxBandWidth.setSummary(bandWidth.toString());
        }
    }
}
