/*
 * Shows five URL settings as EditTextPreferences whose summaries mirror their current text, and
 * styles the list background and divider. OtpSettingsFragment_ loads the preferences, fills the
 * five fields and calls afterPreferences, prefStringChanged and afterViews.
 */
package com.vellerex.italk.gui.fragments.settings;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.helpers.ColorTransparentHelper;

public class OtpSettingsFragment
        extends PreferenceFragmentCompat {
    EditTextPreference prefSendOtpUrl;
    EditTextPreference prefGetUserTokenUrl;
    EditTextPreference prefGetAccessTokenUrl;
    EditTextPreference prefRequestHttpOtpUrl;
    EditTextPreference prefWbAuthUrl;

    void afterViews() {
        // Styling is skipped when there is no view or activity, such as when this runs while the
        // fragment is detached.
        if (getView() != null && getActivity() != null) {
            getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.wb_bg_white));
            // The divider is the dark background colour at 0.2 alpha, drawn one pixel high.
            ColorDrawable divider = new ColorDrawable(
                    ColorTransparentHelper.getColorWithAlpha(
                            ContextCompat.getColor(getContext(),
                                    R.color.wb_bg_dark), 0.2f));
            setDivider(divider);
            setDividerHeight(1);

        }
    }

    void afterPreferences() {
        setPreferenceValueToSummery(prefSendOtpUrl);
        setPreferenceValueToSummery(prefGetUserTokenUrl);
        setPreferenceValueToSummery(prefGetAccessTokenUrl);
        setPreferenceValueToSummery(prefRequestHttpOtpUrl);
        setPreferenceValueToSummery(prefWbAuthUrl);
    }

    /**
     * Left empty; OtpSettingsFragment_ adds the preference XML in its onCreate instead.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {

    }

    /**
     * A null or empty new value leaves the old summary in place, so clearing a URL still shows the
     * previous text.
     */
    void prefStringChanged(String newVal, Preference pref) {
        if (newVal != null && !newVal.isEmpty())
            pref.setSummary(newVal);
    }

    /**
     * A null preference is skipped, which covers a key that findPreference did not find.
     */
    private void setPreferenceValueToSummery(EditTextPreference pref) {
        if (pref != null && pref.getText() != null && !pref.getText().isEmpty())
            pref.setSummary(pref.getText());
    }
}
