/*
 * Checks that a room message arriving while the Operations chat is already open shows in it.
 * Alice's app opens the chat first. Only then does bob, on his own connection, join without
 * history and post a unique text, which must show within 10 s.
 */
package com.vellerex.italk.chat;

import static org.junit.Assert.assertTrue;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.RobolectricTestRunner;

/** H8: with the Operations chat open, what bob writes to the room shows in it as it comes. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveInOpenChatTest {

    @Test
    public void messageShowsInTheOpenChat() throws Exception {
        String text = "Need backup at gate " + Long.toString(System.currentTimeMillis(), 36);
        XMPPTCPConnection bob = ChatUi.farSide("bob", "bob-pass-2");
        try {
            AppRun run = new AppRun().grantPermissions().deviceOf("356938035643801");
            run.launch();
            StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
            ChatUi.longPressAndPick(start, "Operations", R.id.textContact);
            // The input field being present is the sign that the chat screen is up.
            assertTrue(AppRun.describe(start), ChatUi.until(run, 15000, () -> start.findViewById(R.id.messageEditText) != null));
            // The extra second lets the chat finish loading before bob writes, so the message
            // arrives live and not from the archive.
            run.settle(1000);

            MultiUserChat room = MultiUserChatManager.getInstanceFor(bob)
                    .getMultiUserChat(JidCreate.entityBareFrom("ops-ptt@conference.chat.example"));
            room.join(room.getEnterConfigurationBuilder(Resourcepart.from("bob")).requestNoHistory().build());
            room.sendMessage(text);
            // Waits up to 10 s for the text to appear in the open chat.
            assertTrue(AppRun.describe(start), ChatUi.until(run, 10000, () -> ChatUi.shows(start, text)));
        } finally {
            bob.disconnect();
        }
    }
}
