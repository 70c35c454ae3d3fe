/*
 * Shows the network preference screen: five text fields for RTCP timeout and net keeper and switch
 * timing, plus two checkboxes that gate them. The RTCP timeout field follows its own checkbox. The
 * keeper interval, switch interval, switch sleep time and keeper start delay fields all follow the
 * net keeper checkbox. afterPreferences sets the starting summaries and enabled states once the
 * preferences are found, afterViews styles the list once the view exists, and the change handlers
 * keep summaries and enabled states in step as values are edited.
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

public class NetworkSettingFragment extends PreferenceFragmentCompat {

    /**
     * Like the other six preference fields, this must be set before afterPreferences runs, because
     * that method calls setEnabled on all of them without null checks.
     */
    EditTextPreference prefRtcpTimeOut;

    EditTextPreference prefNetKeeperInterval;

    EditTextPreference prefNetSwitchInterval;

    EditTextPreference prefNetSwitchSleepTime;

    EditTextPreference prefNetKeeperStartDelay;

    CheckBoxPreference prefEnabledRtcpTimeOut;

    CheckBoxPreference prefEnableNetKeeper;

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {

    }

    void afterViews() {

        // Skipped when detached or viewless, since the colour lookups need a context.
        if (getView() != null && getActivity() != null) {

            getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.wb_bg_white));
            int sepColor = ContextCompat.getColor(getContext(), R.color.wb_bg_dark);
            Drawable separator = new ColorDrawable(ColorTransparentHelper.getColorWithAlpha(sepColor, 0.2F));
            setDivider(separator);
            setDividerHeight(1); // Height in pixels
        }
    }

    void afterPreferences() {

        // Fields with stored text show that text as their summary; empty ones keep the XML
        // summary.
        setPreferenceValueToSummery(prefRtcpTimeOut);
        setPreferenceValueToSummery(prefNetKeeperInterval);
        setPreferenceValueToSummery(prefNetSwitchInterval);
        setPreferenceValueToSummery(prefNetSwitchSleepTime);
        setPreferenceValueToSummery(prefNetKeeperStartDelay);

        // For example, with RTCP timeout unchecked and net keeper checked, only the four keeper
        // fields start editable.
        prefRtcpTimeOut.setEnabled(prefEnabledRtcpTimeOut.isChecked());
        prefNetKeeperInterval.setEnabled(prefEnableNetKeeper.isChecked());
        prefNetSwitchInterval.setEnabled(prefEnableNetKeeper.isChecked());
        prefNetSwitchSleepTime.setEnabled(prefEnableNetKeeper.isChecked());
        prefNetKeeperStartDelay.setEnabled(prefEnableNetKeeper.isChecked());


    }

    /**
     * Receives the new text before it is stored; an empty or null value falls back to the default
     * summary for the key.
     */
    void prefStringChanged(String newValue, Preference preference) {

        if (newValue != null && !newValue.isEmpty()) {
            preference.setSummary(newValue);
        } else {
            setPreferenceDefaultSummary(preference);
        }

    }

    /**
     * Gates only the RTCP timeout field, using the pending value of its checkbox.
     */
    void preferenceBooleanChanged(Preference pref, Boolean newValue) {
        prefRtcpTimeOut.setEnabled((Boolean) newValue);

    }

    /**
     * Gates the four keeper and switch fields together, using the pending value of the net keeper
     * checkbox.
     */
    void preferenceNetKeeperBooleanChanged(Preference pref, Boolean newValue) {
        prefNetKeeperInterval.setEnabled((Boolean) newValue);
        prefNetSwitchInterval.setEnabled((Boolean) newValue);
        prefNetSwitchSleepTime.setEnabled((Boolean) newValue);
        prefNetKeeperStartDelay.setEnabled((Boolean) newValue);

    }

    private void setPreferenceValueToSummery(EditTextPreference preference) {
        String value;
        if (preference != null && preference.getText() != null && !preference.getText().isEmpty()) {
            value = preference.getText();
            preference.setSummary(value);
        }
    }

    /**
     * Picks a default summary resource by comparing the key against each known key resource in
     * turn, stopping at the first match. A key that is not listed leaves the summary as it is.
     */
    private void setPreferenceDefaultSummary(Preference preference) {

        String key;
        String summery = null;

        if (preference == null) {
            return;
        }

        Resources resources = getResources();

        key = preference.getKey();

        if (key.equals(resources.getString(R.string.key_pref_rtcp_time_out))) {

            summery = resources.getString(R.string.pref_rtcp_time_out_summary);

        } else if (key.equals(resources.getString(R.string.key_pref_net_keeper_interval))) {
            summery = resources.getString(R.string.pref_net_keeper_interval_summary);

        } else if (key.equals(resources.getString(R.string.key_pref_net_switch_interval))) {
            summery = resources.getString(R.string.pref_net_keeper_interval_summary);

        } else if (key.equals(resources.getString(R.string.key_pref_net_switch_sleep_time))) {
            summery = resources.getString(R.string.pref_net_keeper_interval_summary);

        } else if (key.equals(resources.getString(R.string.key_pref_net_keeper_start_delay_interval))) {
            summery = resources.getString(R.string.pref_net_keeper_interval_summary);
        }


        if (summery != null) {
            preference.setSummary(summery);
        }
    }
}
