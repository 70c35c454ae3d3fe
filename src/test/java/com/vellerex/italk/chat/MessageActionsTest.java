/*
 * Drives the copy, reply and delete actions on a received room message. Bob posts a unique text to
 * the Operations room on his own connection, and alice's app opens that chat. The test
 * long-presses the text before each action, then counts the views that show the text: two once the
 * reply quote repeats it, and one again after the deletion.
 */
package com.vellerex.italk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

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
import org.robolectric.shadows.ShadowDialog;

/**
 * H3: in the Operations chat alice long-presses bob's message, copies it, quotes it for a reply
 * and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActionsTest {

    @Test
    public void copyReplyAndDelete() throws Exception {
        // The stamp keeps the text unique, so the counts below see only this run's message and its
        // quote.
        String text = "Gate code 4471 " + Long.toString(System.currentTimeMillis(), 36);
        XMPPTCPConnection bob = ChatUi.farSide("bob", "bob-pass-2");
        try {
            MultiUserChat room = MultiUserChatManager.getInstanceFor(bob)
                    .getMultiUserChat(JidCreate.entityBareFrom("ops-ptt@conference.chat.example"));
            room.join(room.getEnterConfigurationBuilder(Resourcepart.from("bob")).requestNoHistory().build());
            room.sendMessage(text);

            AppRun run = new AppRun().grantPermissions().deviceOf("356938035643801");
            run.launch();
            StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
            ChatUi.longPressAndPick(start, "Operations", R.id.textContact);
            assertTrue(AppRun.describe(start), ChatUi.until(run, 15000, () -> ChatUi.shows(start, text)));

            ChatUi.longPress(start, text);
            run.settle(300);
            // Copy puts the text on the system clipboard; the check reads item 0 of the primary
            // clip.
            start.findViewById(R.id.imageViewCopy).performClick();
            ClipboardManager clipboard = (ClipboardManager) start.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(text, String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));

            start.findViewById(R.id.imageViewReplay).performClick();
            run.settle(300);
            // The quote above the input shows it too.
            assertEquals(2, ChatUi.texts(start.getWindow().getDecorView(), text).size());
            // The quote's container must be visible, not merely present in the layout.
            assertTrue(start.findViewById(R.id.replayChatView).isShown());

            // Selects the message again, this time for delete.
            ChatUi.longPress(start, text);
            run.settle(300);
            // Delete asks for confirmation in a dialog, which the positive button below confirms
            // after the settle.
            start.findViewById(R.id.imageViewDelete).performClick();
            run.settle(300);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            run.settle(500);
            // Only the quote is left: the message is gone from the chat.
            assertEquals(AppRun.describe(start), 1, ChatUi.texts(start.getWindow().getDecorView(), text).size());
        } finally {
            // Bob's connection is closed whatever the outcome.
            bob.disconnect();
        }
    }
}
