/*
 * Checks that a one-to-one chat opened on the device shows both a message the same user sent
 * earlier from another connection and one that arrives while the chat is open. Bob's connection is
 * opened first and listens for the earlier text. A second connection, signed in as alice, sends
 * that text and is disconnected only after bob has received it, so the message has gone through
 * the server before the app starts. The app then opens the chat with Bob Brown and waits for the
 * earlier text; only after that does bob send the live text, and the screen is checked for it.
 */
package com.vellerex.italk.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.jivesoftware.smack.chat2.Chat;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * H1 and H8 with a user: alice wrote to bob from another device; on this one she opens the chat
 * with Bob from the address book and sees it (only her archive on the server has it); what he
 * writes next shows as it comes.
 */
@RunWith(RobolectricTestRunner.class)
public class UserChatTest {

    @Test
    public void userChatShowsArchivedAndLiveMessages() throws Exception {
        // Both texts share one stamp, so each run looks only for its own messages.
        String stamp = Long.toString(System.currentTimeMillis(), 36);
        String earlier = "Call me when you land " + stamp;
        String live = "Landed at gate B " + stamp;
        XMPPTCPConnection bob = ChatUi.farSide("bob", "bob-pass-2");
        try {
            BlockingQueue<String> got = new ArrayBlockingQueue<>(10);
            ChatManager.getInstanceFor(bob).addIncomingListener((from, message, chat) -> {
                // Only the earlier text is queued; any other message reaching bob is ignored.
                if (earlier.equals(message.getBody())) {
                    got.add(message.getBody());
                }
            });
            XMPPTCPConnection elsewhere = ChatUi.farSide("alice", "alice-pass-1");
            ChatManager.getInstanceFor(elsewhere).chatWith(JidCreate.entityBareFrom("bob@chat.example")).send(earlier);
            // poll returns null after 20 seconds without delivery, which fails the test before the
            // other connection is closed.
            assertNotNull(got.poll(20, TimeUnit.SECONDS));
            elsewhere.disconnect();

            AppRun run = new AppRun().grantPermissions().deviceOf("356938035643801");
            run.launch();
            StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
            ChatUi.openUserChat(run, start, "Bob Brown");
            assertTrue(AppRun.describe(start), ChatUi.until(run, 20000, () -> ChatUi.shows(start, earlier)));

            // Sent only once the earlier text is visible, so the next wait tests live delivery
            // into a chat that is already open.
            Chat toAlice = ChatManager.getInstanceFor(bob).chatWith(JidCreate.entityBareFrom("alice@chat.example"));
            toAlice.send(live);
            assertTrue(AppRun.describe(start), ChatUi.until(run, 20000, () -> ChatUi.shows(start, live)));
        } finally {
            // Runs in finally so bob's connection is closed even when an assertion fails.
            bob.disconnect();
        }
    }
}
