/*
 * Drives sending a one-to-one text and checks that a delivery receipt from the far side turns into
 * the delivered mark on the sent row. A second XMPP connection, logged in as bob, plays the
 * receiving device. Its listener hands the matching message to the test thread through a queue.
 * The test then sends the receipt by hand, and mark reads the status view of alice's row until it
 * shows two checks.
 */
package com.vellerex.italk.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * H2 delivered: alice sends bob a text in their chat; his device receives it and confirms
 * (XEP-0184), and her message then shows the delivered mark (two checks).
 */
@RunWith(RobolectricTestRunner.class)
public class DeliveredTest {

    /** The status mark of alice's row that shows the text, or null. */
    private static String mark(StartActivity_ start, String text) {
        // Collects every TextView in the window that shows the text and takes the first one, so
        // the text must be unique on screen.
        List<TextView> shown = ChatUi.texts(start.getWindow().getDecorView(), text);
        if (shown.isEmpty()) {
            return null;
        }
        View row = shown.get(0);
        // Climbs until the parent is the RecyclerView itself, or is no longer a View, which leaves
        // row as the list item holding both the text and its status view.
        while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        TextView status = row.findViewById(R.id.outGoingMessageStatus);
        return status == null ? null : String.valueOf(status.getText());
    }

    @Test
    public void sentMessageShowsDelivered() throws Exception {
        // The base-36 time stamp makes the text unique per run, so a message left over from an
        // earlier run cannot satisfy the listener; 1000000 ms, for instance, gives lfls.
        String text = "Meet at the north gate " + Long.toString(System.currentTimeMillis(), 36);
        XMPPTCPConnection bob = ChatUi.farSide("bob", "bob-pass-2");
        try {
            // Bob's device confirms what it got (as Smack does on its own, here once the test saw it).
            DeliveryReceiptManager.getInstanceFor(bob).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.disabled);
            BlockingQueue<Message> got = new ArrayBlockingQueue<>(10);
            ChatManager.getInstanceFor(bob).addIncomingListener((from, message, chat) -> {
                if (text.equals(message.getBody())) {
                    got.add(message);
                }
            });

            AppRun run = new AppRun().grantPermissions().deviceOf("356938035643801");
            run.launch();
            StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
            ChatUi.openUserChat(run, start, "Bob Brown");
            ((EditText) start.findViewById(R.id.messageEditText)).setText(text);
            run.settle(200);
            start.findViewById(R.id.imageViewSend).performClick();

            // Waits up to 20 s for bob's listener; poll returns null on timeout, which fails the
            // next assertion.
            Message received = got.poll(20, TimeUnit.SECONDS);
            assertNotNull(received);
            // Checks that the app's outgoing message carries a receipt request before bob answers
            // it.
            assertTrue(DeliveryReceiptManager.hasDeliveryReceiptRequest(received));
            // With auto receipts disabled, this is the only receipt bob sends, so the mark can
            // change only after this line.
            bob.sendStanza(DeliveryReceiptManager.receiptMessageFor(received));
            // Polls the row's status for up to 20 s; mark returns null while the row or its status
            // view is missing, which keeps the loop waiting.
            assertTrue(AppRun.describe(start), ChatUi.until(run, 20000, () -> "\u2713\u2713".equals(mark(start, text))));
        } finally {
            bob.disconnect();
        }
    }
}
