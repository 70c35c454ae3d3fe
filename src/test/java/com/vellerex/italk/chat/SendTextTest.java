/*
 * Drives the app end to end to check that a text typed in a group chat both shows on the device
 * and reaches another member of the room. A second account, bob, is signed in directly over XMPP,
 * joins the multi-user chat room and queues every message stanza that has a body. Only then is the
 * app launched, the chat opened by a long press on Operations, the text entered and the send
 * button clicked. The test first looks for the text in the screen description, then waits up to
 * five seconds for the queued body to equal it.
 */
package com.vellerex.italk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * H2: alice types a text in the Operations chat and sends it; it shows in the chat as her own
 * (marked as on its way) and bob, in the room, gets it.
 */
@RunWith(RobolectricTestRunner.class)
public class SendTextTest {

    @Test
    public void sentTextReachesTheRoom() throws Exception {
        // The base-36 millisecond suffix makes the text unique to this run, so neither the screen
        // check nor the queue comparison can be met by a message from an earlier run.
        String text = "On my way " + Long.toString(System.currentTimeMillis(), 36);
        XMPPTCPConnection bob = ChatUi.farSide("bob", "bob-pass-2");
        try {
            BlockingQueue<Message> received = new ArrayBlockingQueue<>(100);
            // The listener is added before bob joins and before the app sends, so a quickly
            // delivered message cannot be missed; the filter drops stanzas that are not messages
            // or have no body.
            bob.addAsyncStanzaListener(stanza -> received.add((Message) stanza),
                    stanza -> stanza instanceof Message && ((Message) stanza).getBody() != null);
            MultiUserChat room = MultiUserChatManager.getInstanceFor(bob)
                    .getMultiUserChat(JidCreate.entityBareFrom("ops-ptt@conference.chat.example"));
            // requestNoHistory keeps the room from replaying older messages into the queue, where
            // poll would hand back one of them instead of this run's text.
            room.join(room.getEnterConfigurationBuilder(Resourcepart.from("bob")).requestNoHistory().build());

            AppRun run = new AppRun().grantPermissions().deviceOf("356938035643801");
            run.launch();
            StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
            ChatUi.longPressAndPick(start, "Operations", R.id.textContact);
            assertTrue(AppRun.describe(start), ChatUi.until(run, 15000, () -> start.findViewById(R.id.messageEditText) != null));

            ((EditText) start.findViewById(R.id.messageEditText)).setText(text);
            run.settle(200);
            start.findViewById(R.id.imageViewSend).performClick();
            // The description must contain the text followed by " | ", which asks for more than
            // the bare typed string anywhere on screen.
            assertTrue(AppRun.describe(start), ChatUi.until(run, 5000, () -> AppRun.describe(start).contains(text + " | ")));

            // poll returns null when nothing arrives within five seconds; the null goes into
            // assertEquals, so the failure shows the expected text instead of a
            // NullPointerException.
            Message got = received.poll(5, TimeUnit.SECONDS);
            assertEquals(text, got == null ? null : got.getBody());
        } finally {
            // Closing in finally ends bob's session even when an assertion fails.
            bob.disconnect();
        }
    }
}
