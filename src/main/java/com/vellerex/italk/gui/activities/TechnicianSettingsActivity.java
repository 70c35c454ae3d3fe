package com.vellerex.italk.gui.activities;

import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.fragments.settings.GeneralTechnicianSettingsFragment;
import com.vellerex.italk.gui.fragments.settings.GeneralTechnicianSettingsFragment_;
import com.vellerex.italk.gui.fragments.settings.MainSettingFragment_;

public class TechnicianSettingsActivity extends BaseActivity {

    Toolbar toolbar;

    TextView textViewDevelopedBy;

    /**
     * On create event that call each time on inject new layout
     */
    protected void afterViews() {

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Pops are queued once per existing entry before the new fragment is added. This leaves
        // the general fragment as the only entry, so a back-stack count of 1 means the user is at
        // the root.
        cleanFragmentBackStack();
        GeneralTechnicianSettingsFragment generalTechnicianSettingsFragment = GeneralTechnicianSettingsFragment_.builder().build();

        getSupportFragmentManager().beginTransaction().replace(R.id.placeholderMainSettings, generalTechnicianSettingsFragment).
                addToBackStack(GeneralTechnicianSettingsFragment_.class.getName()).commit();


        setTextViewDevelopedBy();

        setTitle(R.string.title_activity_technician_settings);

        // Restores the activity title whenever the back stack returns to the root fragment.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                setTitle(R.string.title_activity_technician_settings);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                handleBackButton();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        handleBackButton();
    }

    // return the top fragment on the fragment back stack
    private String getTopFragmentName() {
        String topFragmentName = "";

        int numOfItems = getSupportFragmentManager().getBackStackEntryCount() - 1;
        if (numOfItems < 0) {
            numOfItems = 0;
        }
        FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(numOfItems);

        topFragmentName = entry.getName();

        return topFragmentName;
    }

    // cleans the settings fragments stack
    private void cleanFragmentBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
    }

    // click on back button is handled in two ways:
    // 1. moving back within the settings activity
    // 2. Finishing the settings activity
    private void handleBackButton() {
        settingsManager.settingsChange();
        // The name is read before popping, so it refers to the fragment being left.
        String topFragmentName = getTopFragmentName();

        // if there are no more fragments in stack, leave activity
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            // otherwise, pop fragment and if language changed recreate the activity
            getSupportFragmentManager().popBackStackImmediate();
            // The activity is recreated when leaving any fragment other than MainSettingFragment_
            // while the display language differs from languageType.
            if (topFragmentName != null && !topFragmentName.equals(MainSettingFragment_.class.getName()) && languageType != languageManager.getDisplayLanguage()) {
                cleanFragmentBackStack();
                recreate();
            }
        }
    }

    /**
     * shows the copyright text followed by the app version
     */
    private void setTextViewDevelopedBy() {
        String gradeString = getString(R.string.gradle_italk_version);
        textViewDevelopedBy.setText(getResources().getString(R.string.copyright) + gradeString);

    }
}
