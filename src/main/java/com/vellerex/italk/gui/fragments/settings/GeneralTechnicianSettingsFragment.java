/*
 * Shows technician settings as preferences and keeps each summary in step with its value:
 * environment type, calls mode and two version-interval text fields.
 * GeneralTechnicianSettingsFragment_ loads the preference XML, assigns the four preference fields,
 * attaches change listeners that call preferenceIntChanged or prefStringChanged, and then calls
 * afterPreferences for the opening summaries. afterViews runs once the list view exists. Only an
 * environment type change reaches SettingsManager; the other changes just update summaries.
 */
package com.vellerex.italk.gui.fragments.settings;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.SettingsManager;
import com.vellerex.italk.gui.views.helpers.ColorTransparentHelper;
import com.vellerex.italk.service.models.EnvironmentType;

public class GeneralTechnicianSettingsFragment extends PreferenceFragmentCompat {

    SettingsManager settingsManager;
    MainSettingFragment.OnSettingsScreenChangeListener settingsScreenChangeListener;
    /**
     * These four are looked up by key in the subclass after the XML is loaded, and stay null if a
     * key is absent.
     */
    ListPreference prefEnvironmentType;
    EditTextPreference prefApplicationVersionInterval;
    EditTextPreference prefNotifyRecommendedVersionInterval;
    ListPreference prefCallsMode;

    /**
     * Needs both the view and the activity, because the background and divider colors are resolved
     * from the context. The divider is the dark background color at 0.2 alpha and 1 pixel high.
     */
    void afterViews() {
        if (getView() != null && getActivity() != null) {
            getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.wb_bg_white));

            Drawable dividerDrawable = new ColorDrawable(ColorTransparentHelper.getColorWithAlpha(
                    ContextCompat.getColor(getContext(), R.color.wb_bg_dark), 0.2f));
            setDivider(dividerDrawable);
            setDividerHeight(1);
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {

    }

    /**
     * Sets the opening summaries from stored values. It dereferences prefEnvironmentType and
     * prefCallsMode directly, so both keys must exist in the loaded XML.
     */
    void afterPreferences() {
        setListSummary(prefEnvironmentType, R.array.listArrayTechnicianEnvironmentType, prefEnvironmentType.getValue());
        setPreferenceValueToSummery(prefApplicationVersionInterval);
        setPreferenceValueToSummery(prefNotifyRecommendedVersionInterval);
        // The calls mode value is a decimal string used directly as the index, so a stored "1"
        // shows the second label of listArrayCallsMode.
        prefCallsMode.setSummary(getResources().getStringArray(R.array.listArrayCallsMode)[Integer.parseInt(prefCallsMode.getValue())]);
    }

    /**
     * Runs from a change listener before the new value is saved, which is why summaries are built
     * from newValue instead of the preference's current value.
     */
    void preferenceIntChanged(Preference preference, int newValue) {
        Resources res = getResources();

        if (preference.getKey().equals(res.getString(R.string.key_pref_environment_type))) {
            //set environment type item in list summary
            setListSummary((ListPreference)preference, R.array.listArrayTechnicianEnvironmentType, String.valueOf(newValue));

            //notify settings manager about environment type change
            if (settingsManager != null) {
                settingsManager.setEnvironmentType(EnvironmentType.fromValue(newValue));
            }
        }
        else if(preference.getKey().equals(getResources().getString(R.string.key_pref_calls_mode))){
            // Here newValue is the array index itself, with no findIndexOfValue lookup, so
            // newValue 2 shows listArrayCallsMode[2].
            prefCallsMode.setSummary(getResources().getStringArray(R.array.listArrayCallsMode)[newValue]);
        }
    }


    /**
     * A null or empty new text leaves the previous summary showing.
     */
    void prefStringChanged(String newValue,Preference preference){
        if(newValue != null && !newValue.isEmpty()){
            preference.setSummary(newValue);
        }
    }


    /**
     * Finds the position of value among the list's entry values and shows the label at that
     * position in itemsArrayId, so the two arrays must share their order. An unknown value gives
     * index -1; the resulting array exception is caught and logged, and the summary stays as it
     * was.
     */
    private void setListSummary(ListPreference listPreference, int itemsArrayId, String value){
        int valueIndex = listPreference.findIndexOfValue(String.valueOf(value));
        try {
            listPreference.setSummary(getResources().getStringArray(itemsArrayId)[valueIndex]);
        }
        catch (Exception ex){
            Log.e(getClass().getSimpleName(), "could not set summary for new value " + value);
        }
    }

    private void setPreferenceValueToSummery(EditTextPreference preference) {
        if (preference != null && preference.getText() != null  && !preference.getText().isEmpty()) {
            preference.setSummary(preference.getText());
        }
    }

    public void setSettingsScreenChangeListener(GlanceSettingsFragment glanceSettingsFragment) {
        this.settingsScreenChangeListener = glanceSettingsFragment;
    }
}
