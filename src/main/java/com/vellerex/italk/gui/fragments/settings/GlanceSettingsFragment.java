/*
 * Hosts the settings screen. It fills placeholderMainSettings with either the technician
 * preference fragment or MainSettingFragment, chosen by isTechnicianSettings, and registers itself
 * so child screens can set the title. Back navigation tells SettingsManager about the change and
 * resets the title. GlanceSettingsFragment_ sets the views, arguments and manager before
 * afterViews runs.
 */
package com.vellerex.italk.gui.fragments.settings;

import android.widget.ImageView;
import android.widget.TextView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.fragments.GlanceContentFragment;
import com.vellerex.italk.gui.managers.SettingsManager;

public class GlanceSettingsFragment extends GlanceContentFragment implements MainSettingFragment.OnSettingsScreenChangeListener {

    public static final String TAG = GlanceSettingsFragment.class.getName();

    public SettingsManager settingsManager;
    public TextView textViewTitle;
    public ImageView BackButton;
    public TextView textViewDevelopedBy;

    /**
     * Only assigned in the non-technician branch; it stays null on technician screens.
     */
    public MainSettingFragment mainSettingFragment;

    public boolean isTechnicianSettings;
    public boolean showPrivacyAndPolicy;

    protected void afterViews() {
        if(isTechnicianSettings){
            //technician settings: show the general technician settings fragment directly

            GeneralTechnicianSettingsFragment generalTechnicianSettingsFragment = GeneralTechnicianSettingsFragment_.builder().build();
            // commit() only schedules the transaction, so the listener is set on the instance
            // straight after, before the child is attached.
            getFragmentManager().beginTransaction().replace(R.id.placeholderMainSettings, generalTechnicianSettingsFragment).commit();
            generalTechnicianSettingsFragment.setSettingsScreenChangeListener(this);

        }
        else {
            mainSettingFragment = MainSettingFragment_.builder().build();
            getFragmentManager().beginTransaction().replace(R.id.placeholderMainSettings, mainSettingFragment).commit();
            mainSettingFragment.setSettingsScreenChangeListener(this);
        }
        // false marks the press as coming from this on-screen button rather than the system
        // navigation button.
        BackButton.setOnClickListener(v -> onBackPressed(false));

        setTextViewDevelopedBy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the title on every resume, replacing any title a child screen set.
        textViewTitle.setText(getText(R.string.action_settings));
    }

    @Override
    public void onBackPressed(boolean isAndroidNavigationButton) {
        super.onBackPressed(isAndroidNavigationButton);
        settingsManager.settingsChange();

        // The view fields are cleared when the view is destroyed, so this can run without a title
        // view.
        if(textViewTitle!=null) {
            textViewTitle.setText(getText(R.string.action_settings));
        }
    }

    private void setTextViewDevelopedBy() {
        String italkversion = getString(R.string.gradle_italk_version);
        String mobileVersion = italkversion;
        textViewDevelopedBy.setText(getResources().getString(R.string.copyright) + mobileVersion);
    }

    @Override
    public void onSettingsScreenChange(String screenTitle) {
        textViewTitle.setText(screenTitle);
    }
}
