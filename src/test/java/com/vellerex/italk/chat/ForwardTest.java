/*
 * Drives forwarding a room message to a contact. Bob, on his own XMPP connection, posts a unique
 * text in the Operations room. Alice's app opens that chat, long-presses the text, forwards it and
 * picks bob's row in the share list. Bob's one-to-one listener feeds a queue that the test reads
 * at the end, so the test passes only if the forwarded copy arrives as a direct message and not
 * just as the room post.
 */
package com.vellerex.italk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;
import com.vellerex.italk.gui.fragments.ShareLocationFragment;

import org.jivesoftware.smack.chat2.ChatManager;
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
 * H3 forward: in the Operations chat alice long-presses a message, forwards it, ticks Bob Brown's
 * row in the contact list and confirms; bob gets it in their own chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest {

    /** A finger on the view: pressed while it clicks. */
    private static void tap(View view) {
        // The pressed state is on only for the length of the click, as with a real touch, so
        // anything that reads isPressed during the click sees a press.
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    @Test
    public void forwardedMessageReachesTheContact() throws Exception {
        String text = "Road 4 is closed " + Long.toString(System.currentTimeMillis(), 36);
        XMPPTCPConnection bob = ChatUi.farSide("bob", "bob-pass-2");
        try {
            BlockingQueue<String> direct = new ArrayBlockingQueue<>(10);
            // ChatManager's incoming listener gets only chat and normal messages from full JIDs,
            // so the room copy of text, sent as groupchat, never enters direct.
            ChatManager.getInstanceFor(bob).addIncomingListener((from, message, chat) -> {
                if (text.equals(message.getBody())) {
                    direct.add(message.getBody());
                }
            });
            MultiUserChat room = MultiUserChatManager.getInstanceFor(bob)
                    .getMultiUserChat(JidCreate.entityBareFrom("ops-ptt@conference.chat.example"));
            // Joining without history keeps older room messages from being replayed to bob; the
            // room has to be joined before sendMessage can post to it.
            room.join(room.getEnterConfigurationBuilder(Resourcepart.from("bob")).requestNoHistory().build());
            room.sendMessage(text);

            AppRun run = new AppRun().grantPermissions().deviceOf("356938035643801");
            run.launch();
            StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
            ChatUi.longPressAndPick(start, "Operations", R.id.textContact);
            // Waits until the room message is on screen, since the long press below looks it up by
            // its text.
            assertTrue(AppRun.describe(start), ChatUi.until(run, 20000, () -> ChatUi.shows(start, text)));

            ChatUi.longPress(start, text);
            run.settle(300);
            // The forward action appears after the long press; the short settle lets it show
            // before the click.
            start.findViewById(R.id.imageViewForward).performClick();
            assertTrue(AppRun.describe(start), ChatUi.until(run, 5000, () -> ChatUi.find(start, ShareLocationFragment.class) != null));
            View share = ChatUi.find(start, ShareLocationFragment.class).getView();
            // Bob's row may fill in after the fragment appears, so this waits for the row as well.
            assertTrue(AppRun.describe(start), ChatUi.until(run, 10000, () -> !ChatUi.texts(share, "Bob Brown").isEmpty()));
            View row = ChatUi.texts(share, "Bob Brown").get(0);
            // Climbs to the direct child of the RecyclerView, the row that takes the tap.
            while (!(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            tap(row);
            run.settle(300);
            // The header counts the picked contacts, so after one tap it must read 1.
            assertEquals(AppRun.describe(start), "1", String.valueOf(((TextView) share.findViewById(R.id.textViewHeader)).getText()));
            share.findViewById(R.id.buttonShare).performClick();

            // poll yields null if nothing came within 20 s, which fails the equality check.
            assertEquals(text, direct.poll(20, TimeUnit.SECONDS));
        } finally {
            bob.disconnect();
        }
    }
}
