/*
 * Pins Carol through the address book's users tab and checks that she then shows on the PTT home.
 * It then runs the same steps again to unpin her and checks that she is gone. pinToggle does both
 * passes, since the pin action toggles. The visibility of the "Contacts and groups" title tells
 * which main tab is showing.
 */
package com.vellerex.italk.contacts;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TabHost;

import com.google.android.material.tabs.TabLayout;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C3: pin a user from the address book, see them on the PTT home, unpin them again. */
@RunWith(RobolectricTestRunner.class)
public class PinContactTest {

    @Test
    public void pinnedUserShowsOnPttHomeUntilUnpinned() throws Exception {
        AppRun run = new AppRun().grantPermissions().deviceOf(Contacts.ALICE_IMEI);
        run.launch();
        StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
        View root = start.getWindow().getDecorView();
        TabHost mainTabs = start.findViewById(R.id.tabHost);
        assertTrue(Screens.until(run, () -> Screens.text(root, "Operations") != null, 10000));
        // Carol is absent from the PTT home at the start, so her appearance later can only come
        // from the pin.
        assertTrue(Screens.text(root, "Carol Cohen") == null);

        pinToggle(run, start, mainTabs, root);
        mainTabs.setCurrentTabByTag(StartActivity_.MainTabs.pttHome.name());
        // Waiting for the address book's title to disappear makes sure the switch to the PTT home
        // has happened.
        assertTrue(Screens.until(run, () -> Screens.text(root, "Contacts and groups") == null, 5000));
        assertTrue(AppRun.describe(start), Screens.until(run, () -> Screens.text(root, "Carol Cohen") != null, 5000));
        System.out.println("[screen] " + AppRun.describe(start));

        pinToggle(run, start, mainTabs, root);
        mainTabs.setCurrentTabByTag(StartActivity_.MainTabs.pttHome.name());
        assertTrue(Screens.until(run, () -> Screens.text(root, "Contacts and groups") == null, 5000));
        // "Operations" showing means the home list has rendered, so the single, unpolled check for
        // Carol's absence reads a finished list.
        assertTrue(Screens.until(run, () -> Screens.text(root, "Operations") != null, 5000));
        assertTrue(AppRun.describe(start), Screens.text(root, "Carol Cohen") == null);
    }

    /** Address book, users tab: long press on Carol, then the pin action. */
    private static void pinToggle(AppRun run, StartActivity_ start, TabHost mainTabs, View root) {
        mainTabs.setCurrentTabByTag(StartActivity_.MainTabs.contacts.name());
        // The title shows once the address book tab is up.
        assertTrue(Screens.until(run, () -> Screens.text(root, "Contacts and groups") != null, 5000));
        ((TabLayout) start.findViewById(R.id.tabLayoutContactsType)).getTabAt(2).view.performClick();
        assertTrue(Screens.until(run, () -> Screens.text(root, "Carol Cohen") != null, 5000));
        // The long press selects Carol's row and brings up the action bar holding the pin button.
        // Each settle(300) gives the bar, and then the toggle, time to apply.
        Screens.clickable(Screens.text(root, "Carol Cohen")).performLongClick();
        run.settle(300);
        start.findViewById(R.id.imageViewPin).performClick();
        run.settle(300);
    }
}
