/*
 * Signs bob in to watch alice's presence, makes the device report "Brand" as its maker, and
 * launches alice's app. A press of SOS_KEY must send status "Emergency" to bob and show the SOS
 * mark. Then tapping the online row on her account screen must send an available presence with no
 * status text, hide the mark and show "Online". Each presence check polls bob's lastPresenceOf,
 * which his listener fills in as presences arrive.
 */
package com.vellerex.italk.contacts;

import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;
import com.vellerex.italk.gui.views.widgets.UserPresenceButton;

import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** C14: alice sets SOS with the device's SOS key, then online on her account screen; bob sees both. */
@RunWith(RobolectricTestRunner.class)
public class MyPresenceTest {

    /** The SOS key of the rugged phone whose maker reports "Brand". */
    private static final int SOS_KEY = 277;

    @Test
    public void sosAndOnlineAreShownAndSent() throws Exception {
        try (OtherUser bob = OtherUser.signIn("bob", "bob-pass-2", Presence.Mode.available, null)) {
            // Build.MANUFACTURER is static, so it is set by reflection before launch, letting the
            // app read "Brand" from the start.
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Brand");
            AppRun run = new AppRun().grantPermissions().deviceOf(Contacts.ALICE_IMEI);
            run.launch();
            StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
            // Bob must hold some presence from alice first; otherwise lastPresenceOf returns null
            // and the getStatus calls below would throw.
            assertTrue(Screens.until(run, () -> bob.lastPresenceOf("alice") != null, 15000));

            start.findViewById(R.id.accountImageFrameLayout).performClick();
            // The online row shows once alice is connected with her settings loaded.
            assertTrue(Screens.until(run, () -> start.findViewById(R.id.relativeLayoutOnline) != null
                    && start.findViewById(R.id.relativeLayoutOnline).getVisibility() == View.VISIBLE, 10000));
            // Both views are fetched once and their visibility is read as it changes.
            View sosMark = start.findViewById(R.id.imageViewPresence);
            View online = start.findViewById(R.id.relativeLayoutOnline);

            // A down and an up event together make one full key press.
            start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, SOS_KEY));
            start.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, SOS_KEY));
            assertTrue(Screens.until(run, () -> "Emergency".equals(bob.lastPresenceOf("alice").getStatus()), 10000));
            assertTrue(Screens.until(run, () -> sosMark.getVisibility() == View.VISIBLE, 5000));
            View root = start.getWindow().getDecorView();
            assertTrue(Screens.text(root, "Emergency") != null);
            System.out.println("[screen] " + AppRun.describe(run.current()));

            online.performClick();
            // Back online means no status text and an available presence.
            assertTrue(Screens.until(run, () -> bob.lastPresenceOf("alice").getStatus() == null
                    && bob.lastPresenceOf("alice").isAvailable(), 10000));
            // The mark must be GONE, not just INVISIBLE.
            assertTrue(Screens.until(run, () -> sosMark.getVisibility() == View.GONE, 5000));
            assertTrue(Screens.text(root, "Online") != null);
            UserPresenceButton button = start.findViewById(R.id.userPresenceButton);
            // The presence button's drawable state must carry the connect attribute for online.
            assertTrue(Screens.has(button.getDrawableState(), R.attr.user_presence_connect));
            System.out.println("[screen] " + AppRun.describe(run.current()));
        }
    }
}
