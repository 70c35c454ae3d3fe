/*
 * Signs the device in, then logs a second XMPP account into the same server with Smack and sends a
 * chat message to the signed-in user's address. The test passes once that message's text appears
 * in the description of the current screen, polled for up to ten seconds.
 */
package com.vellerex.italk.settings;

import static org.junit.Assert.assertTrue;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;

import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.util.Properties;

/** S11: a chat message from another user shows in the in-app notification drawer of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class InAppDrawerTest {

    @Test
    public void messageFromBobShowsInTheDrawer() throws Exception {
        AppRun run = Screens.signedIn();
        run.settle(2000);

        Properties endpoints = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/server/run/endpoints.properties")) {
            endpoints.load(in);
        }
        int port = Integer.parseInt(endpoints.getProperty("pref_messaging_url").replaceAll(".*:", ""));
        XMPPTCPConnection bob = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword("bob", "bob-pass-2").setXmppDomain("chat.example")
                .setHost("localhost").setPort(port).build());
        try {
            bob.connect().login();
            ChatManager.getInstanceFor(bob).chatWith(JidCreate.entityBareFrom("alice@chat.example")).send("Meet at gate 3");
            assertTrue(AppRun.describe(run.current()), Screens.until(run, 10000, () -> AppRun.describe(run.current()).contains("Meet at gate 3")));
            System.out.println("[S11] " + AppRun.describe(run.current()));
        } finally {
            // Runs even when the assertion fails, so the second connection is always closed.
            bob.disconnect();
        }
    }
}
