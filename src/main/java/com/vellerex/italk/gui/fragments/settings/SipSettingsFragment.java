/*
 * Shows SIP connection preferences (registrar, proxy and transport) and keeps each summary line
 * matching the stored value. Once the preference fields are assigned, afterPreferences seeds
 * summaries from current values. prefStringChanged and preferenceIntChanged then update a summary
 * whenever a value changes. Empty text values fall back to per-key hint strings, list values are
 * read as indexes into string arrays, and afterViews styles the background and dividers once a
 * view exists.
 */
package com.vellerex.italk.gui.fragments.settings;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.SettingsManager;
import com.vellerex.italk.gui.views.helpers.ColorTransparentHelper;

public class SipSettingsFragment
        extends PreferenceFragmentCompat {

    //region Preferences for apply setting and summery

    EditTextPreference prefRegistrarDomain;
    EditTextPreference prefRegistrarPort;
    ListPreference prefTransportType;
    EditTextPreference prefProxyDomain;
    EditTextPreference prefProxyPort;
    EditTextPreference prefTransportPort;

    SettingsManager settingsManager;

    @Override
    public void onCreatePreferences(Bundle bundle, String s) {
    }

    void afterViews(){
        // Skipped until both a view and an activity exist. The divider is the dark background
        // colour at 0.2 alpha, one pixel high.
        if(getView()!=null && getActivity()!= null) {
            getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.wb_bg_white));
            ColorDrawable devider = new ColorDrawable(ColorTransparentHelper.getColorWithAlpha(ContextCompat.getColor(getContext(), R.color.wb_bg_dark), 0.2f));
            setDivider(devider);
            setDividerHeight(1);
        }

    }

    /**
     * Must run after the fields are assigned. A transport type stored as "0" shows
     * listArrayTransportType[0].
     */
    void afterPreferences() {
        setPreferenceValueToSummery(prefRegistrarDomain);
        setPreferenceValueToSummery(prefRegistrarPort);
        setPreferenceValueToSummery(prefProxyDomain);
        setPreferenceValueToSummery(prefProxyPort);
        setPreferenceValueToSummery(prefTransportPort);
        prefTransportType.setSummary(getResources().getStringArray(R.array.listArrayTransportType)[Integer.parseInt(prefTransportType.getValue())]);
    }

    //Set new summery for string type preference
    void prefStringChanged(String newValue, Preference preference) {
        // A null or empty value shows the key's default hint instead of a blank line; any other
        // value becomes the summary itself.
        if (newValue == null || newValue.isEmpty()) {
            setPreferenceDefaultSummary(preference);
        } else {
            preference.setSummary(newValue);
        }
    }

    //Set summery of list type preference to the selected entry
    void preferenceIntChanged(Preference preference, int id) {
        // The summary is set on the preference passed in rather than on a field, so the SIP stack
        // list, which has no field here, is covered too. Keys other than the two checked are
        // ignored.
        if (preference.getKey().equals(getResources().getString(R.string.key_pref_registrar_transport_type))) {
            preference.setSummary(getResources().getStringArray(R.array.listArrayTransportType)[id]);
        } else if (preference.getKey().equals(getResources().getString(R.string.key_pref_sip_stack))) {
            preference.setSummary(getResources().getStringArray(R.array.listArraySipStack)[id]);
        }
    }

    //Set default summery to text typed preference
    private void setPreferenceDefaultSummary(Preference preference) {
        if (preference == null) {
            return;
        }
        Resources rs = getResources();
        String key = preference.getKey();
        String defaultSummary = null;
        // Six text keys have defaults, including the auth username, which has no field in this
        // class. Any other key leaves the summary unchanged.
        if (key.equals(rs.getString(R.string.key_pref_username_for_auth))) {
            defaultSummary = rs.getString(R.string.pref_username_for_auth_summary);
        } else if (key.equals(rs.getString(R.string.key_pref_registrar_domain))) {
            defaultSummary = rs.getString(R.string.pref_registrar_domain_summary);
        } else if (key.equals(rs.getString(R.string.key_pref_registrar_port))) {
            defaultSummary = rs.getString(R.string.pref_registrar_port_summary);
        } else if (key.equals(rs.getString(R.string.key_pref_proxy_domain))) {
            defaultSummary = rs.getString(R.string.pref_proxy_domain_summary);
        } else if (key.equals(rs.getString(R.string.key_pref_proxy_port))) {
            defaultSummary = rs.getString(R.string.pref_proxy_port_summary);
        } else if (key.equals(rs.getString(R.string.key_pref_transport_port))) {
            defaultSummary = rs.getString(R.string.pref_transport_port_summary);
        }
        if (defaultSummary != null) {
            preference.setSummary(defaultSummary);
        }
    }

    //Set summery to text typed preference value
    private void setPreferenceValueToSummery(EditTextPreference preference) {
        // Null or empty text is skipped, so the summary defined in the preference XML stays in
        // place.
        if (preference == null || preference.getText() == null || preference.getText().isEmpty()) {
            return;
        }
        preference.setSummary(preference.getText());
    }
}
