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

/**
 * H1: while alice is away, bob writes to the Operations room; she signs in from the launcher,
 * opens the group's chat from the PTT home and it shows what the room's archive kept.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenChatTest {

    @Test
    public void chatsShowTheArchivedHistory() throws Exception {
        String stamp = Long.toString(System.currentTimeMillis(), 36);
        String toRoom = "Briefing at noon " + stamp;
        XMPPTCPConnection bob = ChatUi.farSide("bob", "bob-pass-2");
        try {
            MultiUserChat room = MultiUserChatManager.getInstanceFor(bob)
                    .getMultiUserChat(JidCreate.entityBareFrom("ops-ptt@conference.chat.example"));
            room.join(Resourcepart.from("bob"));
            room.sendMessage(toRoom);
            room.leave();

            AppRun run = new AppRun().grantPermissions().deviceOf("356938035643801");
            run.launch();
            StartActivity_ start = run.waitFor(StartActivity_.class, 20000);

            ChatUi.longPressAndPick(start, "Operations", R.id.textContact);
            assertTrue(AppRun.describe(start), ChatUi.until(run, 10000, () -> ChatUi.shows(start, toRoom)));
        } finally {
            bob.disconnect();
        }
    }
}
