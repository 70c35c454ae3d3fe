/*
 * Checks the contacts tab against live presence. With bob signed in as available, his row must
 * appear with the connected presence state, while carol, who is not signed in, must be absent from
 * the first sub-tab. The test then switches the contact-type tabs, expecting Carol Cohen at index
 * 2 and Operations at index 1, goes back to index 0 and taps Bob's row, passing when the talk
 * fragment is found. Screens are printed and saved as PNGs under target/screens along the way,
 * which is why native graphics mode is on.
 */
package com.vellerex.italk.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TabHost;

import com.google.android.material.tabs.TabLayout;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;
import com.vellerex.italk.gui.fragments.TalkFragment;
import com.vellerex.italk.gui.views.widgets.UserPresenceButton;

import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** C1: the address book tabs with presence; tapping a contact opens its talk screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddressBookTabsTest {

    @Test
    public void addressBookShowsContactsWithPresenceAndOpensTalk() throws Exception {
        // OtherUser is closed when the block ends, so bob is signed out even when an assertion
        // fails.
        try (OtherUser bob = OtherUser.signIn("bob", "bob-pass-2", Presence.Mode.available, null)) {
            AppRun run = new AppRun().grantPermissions().deviceOf(Contacts.ALICE_IMEI);
            run.launch();
            StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
            View root = start.getWindow().getDecorView();
            // Waits up to 5 s for at least one fragment before touching the tab host; the result
            // is not asserted.
            Screens.until(run, () -> start.getSupportFragmentManager().getFragments().size() > 0, 5000);
            TabHost tabs = start.findViewById(R.id.tabHost);
            // The tab tag is the enum constant's name.
            tabs.setCurrentTabByTag(StartActivity_.MainTabs.contacts.name());

            // Online: bob, who is signed in, with the connected presence; carol, who is not, absent.
            assertTrue(AppRun.describe(start), Screens.until(run, () -> Screens.text(root, "Bob Brown") != null, 15000));
            System.out.println("[screen] " + AppRun.describe(run.current()));
            AppRun.savePng(run.current(), new File("target/screens/c1-online.png"));
            // The presence button is searched only within the clickable view around Bob's name, so
            // the state checked is his and not another row's.
            View row = Screens.clickable(Screens.text(root, "Bob Brown"));
            UserPresenceButton presence = (UserPresenceButton) Screens.find(row, v -> v instanceof UserPresenceButton);
            assertNotNull(presence);
            // Passes only if the button's drawable state includes the user_presence_connect
            // attribute.
            assertTrue(Screens.has(presence.getDrawableState(), R.attr.user_presence_connect));
            // Carol is not signed in, so her name must not appear on this tab.
            assertEquals(null, Screens.text(root, "Carol Cohen"));

            TabLayout contactTabs = start.findViewById(R.id.tabLayoutContactsType);
            // Tab indexes are fixed here: 2 must list Carol Cohen and 1 must list Operations.
            contactTabs.getTabAt(2).view.performClick();
            assertTrue(Screens.until(run, () -> Screens.text(root, "Carol Cohen") != null, 5000));
            contactTabs.getTabAt(1).view.performClick();
            assertTrue(Screens.until(run, () -> Screens.text(root, "Operations") != null, 5000));
            System.out.println("[screen] " + AppRun.describe(run.current()));

            contactTabs.getTabAt(0).view.performClick();
            // Not asserted; it gives Bob's row time to come back after the tab switch before it is
            // looked up.
            Screens.until(run, () -> Screens.text(root, "Bob Brown") != null, 5000);
            View bobRow = Screens.clickable(Screens.text(root, "Bob Brown"));
            bobRow.performClick();
            // Passes once the fragment manager holds a fragment with TalkFragment's tag.
            assertTrue(Screens.until(run, () -> Screens.fragment(start.getSupportFragmentManager(), TalkFragment.TAG) != null, 5000));
            // Lets the talk screen settle before it is printed and saved.
            run.settle(500);
            System.out.println("[screen] " + AppRun.describe(run.current()));
            AppRun.savePng(run.current(), new File("target/screens/c1-talk.png"));
        }
    }
}
