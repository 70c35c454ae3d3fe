/*
 * Base for settings pages shown inside a Navigation host. It binds the toolbar from the created
 * view, and afterViews then sets the title from getTitle and routes the navigation icon to
 * onBackPressed. Back and forward navigation go through the parent NavHostFragment's controller
 * when there is one.
 */
package com.vellerex.italk.gui.fragments.settings;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.events.UINewApplicationVersionEvent;
import com.vellerex.italk.gui.fragments.GlanceContentFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseSettingsPageFragment extends GlanceContentFragment {

    Toolbar toolBar;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolBar = view.findViewById(R.id.toolBar);
    }

    /**
     * Returns a string resource id that is passed to Toolbar.setTitle.
     */
    protected abstract int getTitle();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UINewApplicationVersionEvent event) {
        // Empty Body
    }

    /**
     * Must run after onViewCreated, since toolBar is null until then.
     */
    public void afterViews() {

        toolBar.setTitle(getTitle());

        toolBar.setNavigationOnClickListener(view -> onBackPressed(true));
    }

    @Override
    public void onBackPressed(boolean isFromAppBar) {

        // With no parent, the activity handles back. A NavHostFragment parent pops its stack and
        // falls back to the superclass handler when navigateUp fails. Any other parent does
        // nothing.
        if (getParentFragment() == null) {
            if (getActivity() != null)
                getActivity().onBackPressed();
        }
        if (getParentFragment() instanceof NavHostFragment) {
            NavController navController = ((NavHostFragment) getParentFragment()).getNavController();
            boolean isUpNavSuccessful = navController.navigateUp();
            if (!isUpNavSuccessful) {
                super.onBackPressed(isFromAppBar);
            }
        }
    }

    @Override
    protected void navigate(int id) {
        // Ignored unless the fragment is hosted by a NavHostFragment.
        if (getParentFragment() instanceof NavHostFragment) {
            NavController navController = ((NavHostFragment) getParentFragment()).getNavController();
            navController.navigate(id);
        }
    }


}
