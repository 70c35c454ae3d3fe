/*
 * Signs bob in with a separate XMPP client and publishes a device status with battery 77 and
 * signal 3 through the PelbeRen PEP manager on his connection. Only then does it launch alice's
 * app, open bob's talk screen and its info item, and wait for both values. The status goes out
 * before the launch so the app can find it when the screen opens. The finally block publishes an
 * empty status before bob's connection closes, so later tests don't inherit 77 and 3.
 */
package com.vellerex.italk.contacts;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelberen.sdk.models.presence.PelbeRenPresence;
import com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence.PelbeRenPresenceHelper;
import com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence.PelbeRenPresenceManager;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * C7: bob's device publishes its status (battery, signal); alice opens his talk screen, picks
 * the info item of its menu and sees the status.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceStatusTest {

    @Test
    public void deviceStatusOfAUserShows() throws Exception {
        try (OtherUser bob = OtherUser.signIn("bob", "bob-pass-2", Presence.Mode.available, null)) {
            // The manager is bound to bob's connection, so what it publishes is his device's
            // status.
            PelbeRenPresenceManager bobsDevice = PelbeRenPresenceManager.getInstanceFor(bob.connection);
            PelbeRenPresence status = new PelbeRenPresence();
            status.setBatteryLevel(77);
            status.setSignalLevel(3);
            bobsDevice.publishPelbeRenPresence(PelbeRenPresenceHelper.convert(null, status));
            try {
                AppRun run = new AppRun().grantPermissions().deviceOf(Contacts.ALICE_IMEI);
                run.launch();
                StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
                View root = start.getWindow().getDecorView();
                // Opens bob's talk screen from contacts tab 0, finding the row by his display
                // name.
                Screens.openTalk(run, start, 0, "Bob Brown");

                start.findViewById(R.id.imageViewOpenMenu).performClick();
                Screens.chooseMenuItem(R.id.info);
                // Polls for up to 10 s because the info view and the presence data arrive
                // asynchronously. The view must exist and the text "77%" must show, which is the
                // published level 77 with a percent sign.
                assertTrue(AppRun.describe(start), Screens.until(run, () -> {
                    View battery = Screens.find(root, v -> v.getId() == R.id.extendedPresenceBatteryLevel);
                    return battery != null && Screens.text(root, "77%") != null;
                }, 10000));
                // The signal is checked once without polling: by now the info view is showing, and
                // it must hold a view with the signal id whose text is exactly "3".
                assertTrue(Screens.find(root, v -> v.getId() == R.id.extendedPresenceSignalLevel && "3".contentEquals(((android.widget.TextView) v).getText())) != null);
            } finally {
                // Bob's device leaves an empty status behind, as the app does at its start.
                bobsDevice.publishEmptyPelbeRenPresence();
            }
        }
    }
}
