package com.vellerex.italk.signin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;

import com.pelberen.sdk.services.xmpp.XmppService_;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.SplashActivity_;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * L12: the server deactivates the signed-in device: the app signs out and says so; the user taps
 * to reconnect. The XMPP stand-in has no way to end a session with the "deactivated" stream error,
 * so the run hands it to the connection's listener as smack's reader thread would.
 */
@RunWith(RobolectricTestRunner.class)
public class DeactivatedTest {

    @Test
    public void deactivatedSignsOutAndSaysSo() throws Exception {
        AppRun run = new AppRun().grantPermissions().deviceOf("356938035643801");
        run.launch();
        assertNotNull(AppRun.describe(run.current()), run.waitFor(StartActivity_.class, 20000));
        run.settle(1000);

        Map<String, String> text = new HashMap<>();
        text.put("", "deactivated");
        text.put("en", "deactivated");
        StreamError error = new StreamError(StreamError.Condition.not_authorized, null, text, Collections.emptyList());
        Thread reader = new Thread(() -> XmppService_.getInstance_(run.app).connectionClosedOnError(new XMPPException.StreamErrorException(error)));
        reader.start();
        reader.join();

        Dialog said = Screens.waitForDialog(run, run.app.getString(R.string.deactivated_from_server), 10000);
        assertNotNull(AppRun.describe(run.current()), said);
        assertTrue(run.current() instanceof SplashActivity_);
        Screens.press(run, said, DialogInterface.BUTTON_POSITIVE);
        assertTrue(AppRun.describe(run.current()), AppRun.describe(run.current()).contains(run.app.getString(R.string.tap_to_reconnect)));
    }
}
