package com.vellerex.italk.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * C15: the organisation's profile (pubsub on the XMPP server) is read at each sign-in to the XMPP
 * server; from the first sign-in on, its logo replaces the app name on the PTT home and its colour
 * marks the selected address book tab.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizationProfileTest {

    @Test
    public void organisationLogoAndColourShow() {
        AppRun run = new AppRun().grantPermissions().deviceOf(Contacts.ALICE_IMEI);
        run.launch();
        assertTrue(AppRun.describe(run.current()), run.waitFor(StartActivity_.class, 20000) != null);

        // The profile of the first sign-in is kept; loaded, it recreates the screen: the logo shows
        // on the new one.
        assertTrue(AppRun.describe(run.current()), Screens.until(run, () -> {
            View logo = run.current() == null ? null : run.current().findViewById(R.id.imageViewLogo);
            return logo != null && logo.isShown() && ((ImageView) logo).getDrawable() != null;
        }, 30000));
        StartActivity_ start = (StartActivity_) run.current();
        Drawable logo = ((ImageView) start.findViewById(R.id.imageViewLogo)).getDrawable();
        assertEquals(64, logo.getIntrinsicWidth());
        assertTrue(start.findViewById(R.id.textViewAppName).getVisibility() != View.VISIBLE);

        ((TabHost) start.findViewById(R.id.tabHost)).setCurrentTabByTag(StartActivity_.MainTabs.contacts.name());
        run.settle(500);
        TabLayout tabs = start.findViewById(R.id.tabLayoutContactsType);
        TextView selected = tabs.getTabAt(tabs.getSelectedTabPosition()).getCustomView().findViewById(R.id.textViewContactsType);
        assertEquals(Color.parseColor("#1565C0"), selected.getCurrentTextColor());
    }
}
