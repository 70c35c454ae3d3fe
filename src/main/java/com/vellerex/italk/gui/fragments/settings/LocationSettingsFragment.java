/*
 * Shows the location preference screen. It holds a use-location checkbox and two numeric fields,
 * interval and threshold, mirrors each field's text into its summary, and enables the two fields
 * only while the checkbox is checked. The hooks here are driven from outside: afterPreferences
 * runs once the preferences are loaded and found, afterViews runs once the view exists, and the
 * two change handlers run from preference change listeners.
 */
package com.vellerex.italk.gui.fragments.settings;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.helpers.ColorTransparentHelper;
import com.vellerex.italk.gui.views.widgets.ValidatedNumericEditTextPreference;

public class LocationSettingsFragment extends PreferenceFragmentCompat {


    /**
     * afterPreferences and preferenceBooleanChanged call this without a null check, so its key
     * must be present in the loaded preference XML.
     */
    ValidatedNumericEditTextPreference prefLocationInterval;

    ValidatedNumericEditTextPreference prefLocationThreshold;

    CheckBoxPreference prefLocationEnabled;

    /**
     * Left empty; LocationSettingsFragment_ loads the preference XML in its own onCreate instead.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {

    }

    void afterViews() {
        // Styling is skipped when there is no view or the fragment is detached, since both colour
        // lookups need a context.
        if (getView() != null && getActivity() != null) {

            getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.wb_bg_white));
            int sepColor = ContextCompat.getColor(getContext(), R.color.wb_bg_dark);
            Drawable separator = new ColorDrawable(ColorTransparentHelper.getColorWithAlpha(sepColor, 0.2F));
            setDivider(separator);
            setDividerHeight(1); // Height in pixels
        }
    }

    void afterPreferences() {
        setPreferenceValueToSummery(prefLocationInterval);
        setPreferenceValueToSummery(prefLocationThreshold);
        // Both fields start enabled or disabled to match the stored checkbox state, so an
        // unchecked box leaves both greyed out.
        prefLocationInterval.setEnabled(prefLocationEnabled.isChecked());
        prefLocationThreshold.setEnabled(prefLocationEnabled.isChecked());
    }

    /**
     * newValue is the checkbox's pending value, so both fields follow the click before the value
     * is stored.
     */
    void preferenceBooleanChanged(Preference pref, Boolean newValue) {
        prefLocationInterval.setEnabled((Boolean) newValue);
        prefLocationThreshold.setEnabled((Boolean) newValue);
    }

    private void setPreferenceValueToSummery(EditTextPreference preference) {
        String value;
        // Unset or empty text leaves the summary from the XML in place.
        if (preference != null && preference.getText() != null && !preference.getText().isEmpty()) {
            value = preference.getText();
            preference.setSummary(value);
        }
    }

    /**
     * Receives the new text before it is stored. A value such as "30" becomes the summary, while
     * an empty or null value restores the default summary.
     */
    void prefStringChanged(String newValue, Preference preference) {
        if (newValue != null && !newValue.isEmpty()) {
            preference.setSummary(newValue);
        } else {
            setPreferenceDefaultSummary(preference);
        }
    }

    private void setPreferenceDefaultSummary(Preference preference) {

        String summery = null;

        if (preference == null) {
            return;
        }

        Resources resources = getResources();

        String key = preference.getKey();

        // Only the interval key has a default summary here; any other key, such as the threshold,
        // keeps its current summary.
        if (key.equals(resources.getString(R.string.key_pref_location_interval))) {
            summery = resources.getString(R.string.pref_location_interval_summary);
        }

        if (summery != null) {
            preference.setSummary(summery);
        }
    }

}
