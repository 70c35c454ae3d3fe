/*
 * Signs bob in over a separate XMPP client with do-not-disturb presence. Alice then opens the
 * Operations talk screen from groups tab 1 and picks the members item of its menu. The test checks
 * that bob's row carries the do-not-disturb drawable state, then taps the row and waits for a talk
 * screen whose contactId argument is "bob".
 */
package com.vellerex.italk.contacts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;
import com.vellerex.italk.gui.fragments.TalkFragment;
import com.vellerex.italk.gui.views.widgets.UserPresenceButton;

import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C9: Operations' members with their presence; tapping a member opens that member's talk screen. */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest {

    @Test
    public void membersShowPresenceAndOpenTheirTalk() throws Exception {
        try (OtherUser bob = OtherUser.signIn("bob", "bob-pass-2", Presence.Mode.dnd, null)) {
            AppRun run = new AppRun().grantPermissions().deviceOf(Contacts.ALICE_IMEI);
            run.launch();
            StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
            View root = start.getWindow().getDecorView();
            Screens.openTalk(run, start, 1, "Operations");

            start.findViewById(R.id.imageViewOpenMenu).performClick();
            Screens.chooseMenuItem(R.id.showGroupMembers);
            // Carol showing marks the member list as loaded before bob's row is read.
            assertTrue(AppRun.describe(start), Screens.until(run, () -> Screens.text(root, "Carol Cohen") != null, 5000));
            System.out.println("[screen] " + AppRun.describe(start));
            View bobRow = Screens.clickable(Screens.text(root, "Bob Brown"));
            // The search is limited to bob's row so no other member's presence button is read.
            UserPresenceButton presence = (UserPresenceButton) Screens.find(bobRow, v -> v instanceof UserPresenceButton);
            assertNotNull(presence);
            // The button's drawable state holds its state attributes, and the dnd mode bob signed
            // in with should map to the do-not-disturb one.
            assertTrue(Screens.has(presence.getDrawableState(), R.attr.user_presence_doNotDisturb));

            bobRow.performClick();
            assertTrue(Screens.until(run, () -> {
                TalkFragment talk = (TalkFragment) Screens.fragment(start.getSupportFragmentManager(), TalkFragment.TAG);
                // The contactId argument tells bob's talk screen apart from any other TalkFragment
                // found under the same tag.
                return talk != null && "bob".equals(talk.getArguments().getString("contactId"));
            }, 5000));
        }
    }
}
