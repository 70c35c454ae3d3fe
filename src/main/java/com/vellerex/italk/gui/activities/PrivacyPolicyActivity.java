package com.vellerex.italk.gui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.fragments.settings.SettingsContainerFragment;
import com.vellerex.italk.gui.fragments.settings.SettingsContainerFragment_;

/**
 * Shows the privacy and terms pages on their own screen: the settings container with the privacy
 * navigation graph, as the sign-in screens show it. Back at the graph's first page closes it.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the container itself.
        if (savedInstanceState == null) {
            SettingsContainerFragment settingsContainerFragment = SettingsContainerFragment_.builder()
                    .graphResId(R.navigation.nav_graph_privacy)
                    .build();
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, settingsContainerFragment, SettingsContainerFragment.TAG)
                    .commit();
        }
    }
}
