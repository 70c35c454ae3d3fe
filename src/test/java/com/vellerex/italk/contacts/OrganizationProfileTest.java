package com.vellerex.italk.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * C15: the organisation's profile (pubsub on the XMPP server) is read at each sign-in to the XMPP
 * server; with the home screen up (here after the network came back) its logo replaces the app
 * name on the PTT home and its colour marks the selected address book tab.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizationProfileTest {

    @Test
    public void organisationLogoAndColourShow() {
        AppRun run = new AppRun().grantPermissions().deviceOf(Contacts.ALICE_IMEI);
        run.launch();
        StartActivity_ first = run.waitFor(StartActivity_.class, 20000);
        assertTrue(Screens.until(run, () -> Screens.text(first.getWindow().getDecorView(), "Operations") != null, 20000));
        network(run, false);
        run.settle(2000);
        network(run, true);

        // The loaded profile recreates the screen: the logo shows on the new one.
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

    /** Wi-Fi goes away or comes back. */
    private static void network(AppRun run, boolean up) {
        ConnectivityManager manager = (ConnectivityManager) run.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        run.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run.settle(100);
    }
}
