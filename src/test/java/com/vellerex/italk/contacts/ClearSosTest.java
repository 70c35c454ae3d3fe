/*
 * Checks that clearing another user's SOS from the talk screen's menu sends one reset request to
 * the server. Bob signs in as available with the status "Emergency", and alice's app opens his
 * talk screen. Matching lines in the server's request log are counted just before the menu is
 * opened, and the test waits for exactly one more.
 */
package com.vellerex.italk.contacts;

import static org.junit.Assert.assertTrue;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** C8: bob is in SOS; alice clears it from his talk screen's menu and the server is asked to. */
@RunWith(RobolectricTestRunner.class)
public class ClearSosTest {

    @Test
    public void clearAnotherUsersSos() throws Exception {
        try (OtherUser bob = OtherUser.signIn("bob", "bob-pass-2", Presence.Mode.available, "Emergency")) {
            AppRun run = new AppRun().grantPermissions().deviceOf(Contacts.ALICE_IMEI);
            run.launch();
            StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
            Screens.openTalk(run, start, 0, "Bob Brown");

            // Counting just before the click leaves out resets logged by earlier runs or tests.
            int before = resets();
            start.findViewById(R.id.imageViewOpenMenu).performClick();
            Screens.chooseMenuItem(R.id.clearPresence);
            // Waits up to 5 s for the count to be exactly one above the starting number.
            assertTrue(Screens.until(run, () -> resets() == before + 1, 5000));
        }
    }

    /** How many resets of bob's presence the REST stand-in has answered. */
    private static int resets() {
        try {
            // A line counts only if it equals the whole string, a PUT to bob's resetPresence path
            // answered with 200, so other users, methods or status codes are left out; the whole
            // log is read again on each call.
            return (int) Files.readAllLines(Paths.get("stubs/server/run/rest.log"), StandardCharsets.UTF_8).stream()
                    .filter("PUT /api/users/resetPresence/bob/ -> 200"::equals).count();
        } catch (java.io.IOException e) {
            // Rethrown unchecked so the method can be called inside the until lambda.
            throw new IllegalStateException(e);
        }
    }
}
