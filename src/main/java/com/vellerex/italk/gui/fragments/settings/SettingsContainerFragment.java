/*
 * Hosts a navigation graph in a nested NavHostFragment and passes back presses to a
 * GlanceSettingsFragment shown inside it. SettingsContainerFragment_ fills graphResId from the
 * arguments. Once views exist, afterViews installs that graph on the host's NavController.
 * onBackPressed hands the press to the host's first child when that child is a
 * GlanceSettingsFragment.
 */
package com.vellerex.italk.gui.fragments.settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.events.UIUserProfileImageChangedEvent;
import com.vellerex.italk.gui.fragments.BaseFragment;

import org.greenrobot.eventbus.Subscribe;

public class SettingsContainerFragment extends BaseFragment {
    public final static String TAG = SettingsContainerFragment.class.getSimpleName();
    /**
     * -1 means no graph was passed, in which case the host keeps whatever graph its layout
     * configures.
     */
    int graphResId = -1;



    @Override
    protected void afterViews() {
        if (graphResId != -1) {
            ((NavHostFragment) getChildFragmentManager().findFragmentById(R.id.nav_host_fragment)).getNavController().setGraph(graphResId);
        }

    }

    @Override
    public boolean onBackPressed() {
        FragmentActivity activity = getActivity();
        if (activity == null || !isAdded())
            return false;
        NavHostFragment navHostFragment = (NavHostFragment)
                getChildFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // Only the host's first child fragment is checked.
        Fragment fragment = navHostFragment.getChildFragmentManager().getFragments().get(0);
        if (fragment instanceof GlanceSettingsFragment) {
            ((GlanceSettingsFragment) fragment).onBackPressed(true);
            return true;
        }
        return false;
    }

    @Subscribe
    public void onEvent(UIUserProfileImageChangedEvent event) {
    }
}
