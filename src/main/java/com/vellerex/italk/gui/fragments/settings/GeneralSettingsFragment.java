/*
 * Preference screen for general app settings that keeps each preference's summary showing its
 * current value. Its subclass loads the XML, fills the preference fields and manager references,
 * and wires change and click listeners to prefStringChanged, preferenceIntChanged and the
 * clickOnPref methods. It then calls afterPreferences, and afterViews styles the list once the
 * view exists. While started, the fragment listens on the default EventBus for settings changes
 * and copies non-empty WSS and messaging URLs into their preferences.
 */
package com.vellerex.italk.gui.fragments.settings;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.events.UISettingsChangedEvent;
import com.vellerex.italk.gui.managers.LoginManager;
import com.vellerex.italk.gui.managers.SettingsManager;
import com.vellerex.italk.gui.views.helpers.ColorTransparentHelper;
import com.vellerex.italk.service.models.EnvironmentType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GeneralSettingsFragment extends PreferenceFragmentCompat {


    /**
     * Both managers are set before preferences load; if they are null, environment changes are not
     * saved and the IMEI and IMSI summaries stay blank.
     */
    SettingsManager settingsManager;

    LoginManager loginManager;

    ListPreference prefEnvironmentType;
    ListPreference prefLogLevel;
    EditTextPreference prefWssUrl;
    EditTextPreference prefMessagingUrl;

    EditTextPreference prefWssSyncInterval;
    EditTextPreference prefApplicationVersionInterval;
    EditTextPreference prefNotifyRecommendedVersionInterval;
    EditTextPreference prefSessionTimeout;
    EditTextPreference prefEmergencyCallPriority;
    ListPreference prefLanguage;
    ListPreference prefLoginType;

    EditTextPreference prefImsi;
    EditTextPreference prefImei;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    /**
     * Called from onViewChanged after the view is created; the null checks skip styling when the
     * fragment has no view or activity.
     */
    void afterViews() {
        if (getView() != null && getActivity() != null) {
            getView().setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.wb_bg_white));
            setDivider(new ColorDrawable(ColorTransparentHelper.getColorWithAlpha(
                    ContextCompat.getColor(getContext(), R.color.wb_bg_dark), 0.2f)));
            setDividerHeight(1);
        }
    }

    void afterPreferences(){
        setPreferenceValueToSummery(prefWssUrl);
        setPreferenceValueToSummery(prefMessagingUrl);
        setPreferenceValueToSummery(prefWssSyncInterval);
        setPreferenceValueToSummery(prefApplicationVersionInterval);
        setPreferenceValueToSummery(prefNotifyRecommendedVersionInterval);
        setPreferenceValueToSummery(prefSessionTimeout);
        setPreferenceValueToSummery(prefEmergencyCallPriority);
        // List values are stored as decimal index strings into the matching array, so a value of
        // "1" shows the array's second entry; a value that is not a number or lies outside the
        // array's bounds throws here.
        prefEnvironmentType.setSummary(getResources().getStringArray(R.array.listArrayEnvironmentType)[Integer.parseInt(prefEnvironmentType.getValue())]);
        prefLogLevel.setSummary(getResources().getStringArray(R.array.listArrayLogLevel)[Integer.parseInt(prefLogLevel.getValue())]);
        prefLanguage.setSummary(getResources().getStringArray(R.array.listArrayLanguage)[Integer.parseInt(prefLanguage.getValue())]);
        prefLoginType.setSummary(getResources().getStringArray(R.array.listArrayLoginType)[Integer.parseInt(prefLoginType.getValue())]);
        prefImei.setSummary(getImei());
        prefImsi.setSummary(getImsi());
        // Writing the text as well as the summary makes the editor show the identity values from
        // the login metadata.
        prefImsi.setText(getImsi());
        prefImei.setText(getImei());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so events posted while the fragment is
        // stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private String getImei() {
        if (loginManager == null)
            return "";
        return loginManager.getLoginMetaData().getImei();
    }

    private String getImsi() {
        if (loginManager == null)
            return "";
        return loginManager.getLoginMetaData().getImsi();
    }

    void clickOnPrefPtt() {
        showFragment(PttSettingsFragment_.builder().build());
    }

    void clickOnPrefLocation() {
        showFragment(LocationSettingsFragment_.builder().build());
    }

    void clickOnPrefOtp() {
        showFragment(OtpSettingsFragment_.builder().build());
    }

    private void showFragment(Fragment fragment) {
        // When this fragment already has children, the new page is added to the child manager
        // without a container, tagged by class name. Otherwise it replaces the placeholder
        // container in the enclosing manager and is pushed on the back stack, so back returns
        // here. If neither manager holds any fragment, nothing is shown.
        if (getChildFragmentManager().getFragments().size() > 0) {
            getChildFragmentManager()
                    .beginTransaction()
                    .add(fragment, fragment.getClass().getName())
                    .commit();
        } else if (getFragmentManager().getFragments().size() > 0) {
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.placeholder, fragment)
                    .addToBackStack(fragment.getClass().getName())
                    .commit();
        }
    }

    void prefStringChanged(String newValue, Preference pref) {
        // Null or empty input keeps the previous summary, although the listener still accepts the
        // value.
        if (newValue != null && !newValue.isEmpty())
            pref.setSummary(newValue);
    }

    /**
     * Receives the chosen list index, for example 2 for the third entry, and the key decides which
     * array names it. Only the environment type is also pushed to SettingsManager.
     */
    void preferenceIntChanged(Preference preference, int newValue) {
        Resources res = getResources();
        String key = preference.getKey();
        if (key.equals(res.getString(R.string.key_pref_environment_type))) {
            preference.setSummary(getResources().getStringArray(R.array.listArrayEnvironmentType)[newValue]);
            if (settingsManager != null)
                settingsManager.setEnvironmentType(EnvironmentType.fromValue(newValue));

        } else if (key.equals(res.getString(R.string.key_pref_log_level))) {
            prefLogLevel.setSummary(res.getStringArray(R.array.listArrayLogLevel)[newValue]);
        } else if (key.equals(res.getString(R.string.key_pref_language))) {
            prefLanguage.setSummary(res.getStringArray(R.array.listArrayLanguage)[newValue]);
        } else if (key.equals(res.getString(R.string.key_pref_login_type))) {
            prefLoginType.setSummary(res.getStringArray(R.array.listArrayLoginType)[newValue]);
        }
    }

    private void setPreferenceValueToSummery(EditTextPreference pref) {
        // Leaves the summary alone when the preference is missing or its text is null or empty.
        if (pref != null && pref.getText() != null && !pref.getText().isEmpty())
            pref.setSummary(pref.getText());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UISettingsChangedEvent event) {
        // Only non-empty URLs replace the shown summary and the editor text.
        if (event != null && event.getNewSettingsModel() != null) {
            if (!event.getNewSettingsModel().getWssUrl().isEmpty()) {
                prefWssUrl.setSummary(event.getNewSettingsModel().getWssUrl());
                prefWssUrl.setText(event.getNewSettingsModel().getWssUrl());
            }
            if (!event.getNewSettingsModel().getMessagingUrl().isEmpty()) {
                prefMessagingUrl.setSummary(event.getNewSettingsModel().getMessagingUrl());
                prefMessagingUrl.setText(event.getNewSettingsModel().getMessagingUrl());
            }
        }

    }

}
