package com.vellerex.italk.gui.activities;

import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.fragments.settings.MainSettingFragment;
import com.vellerex.italk.gui.fragments.settings.MainSettingFragment_;

/**
 * The application settings screen. The main settings list is the root of the back stack in
 * R.id.placeholder, the container its sub-screens replace it in, so Back walks from a sub-screen to
 * the list and from the list out of the activity.
 */
public class SettingsActivity extends BaseActivity {

    Toolbar toolbar;

    TextView textViewDevelopedBy;

    /**
     * Runs each time the layout is set and the views are bound.
     */
    protected void afterViews() {

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Leaves the main list as the only back-stack entry, so a count of 1 means the user is at
        // the root.
        cleanFragmentBackStack();
        MainSettingFragment mainSettingFragment = MainSettingFragment_.builder().build();

        getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, mainSettingFragment).
                addToBackStack(MainSettingFragment_.class.getName()).commit();

        setTextViewDevelopedBy();

        setTitle(R.string.action_settings);

        // Sub-screens set their own title; back at the root the settings title returns.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                setTitle(R.string.action_settings);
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

    // return the name of the top entry on the fragment back stack
    private String getTopFragmentName() {
        int numOfItems = getSupportFragmentManager().getBackStackEntryCount() - 1;
        if (numOfItems < 0) {
            return "";
        }
        return getSupportFragmentManager().getBackStackEntryAt(numOfItems).getName();
    }

    // cleans the settings fragments stack
    private void cleanFragmentBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
    }

    // Back either leaves a sub-screen for the main list or, at the list, finishes the activity.
    // Leaving a sub-screen after the display language was changed recreates the activity in the
    // new language.
    private void handleBackButton() {
        settingsManager.settingsChange();
        String topFragmentName = getTopFragmentName();

        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        } else {
            getSupportFragmentManager().popBackStackImmediate();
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
        String versionString = getString(R.string.gradle_italk_version);
        textViewDevelopedBy.setText(getResources().getString(R.string.copyright) + versionString);
    }
}
