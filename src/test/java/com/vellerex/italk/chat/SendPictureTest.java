/*
 * Drives three uploads from the attachment panel of the Operations chat and checks what bob
 * receives in the room. Files are first written to the public storage directories: a small blue
 * PNG, a short stamped file named as a PDF, and a 20 MiB video. pick opens the panel, chooses an
 * option and answers the picker intent with the file's URI. The video must trigger the size-limit
 * dialog, the picture goes through the preview with a caption, and the document goes straight out.
 * Bob's stanza listener collects the caption and document messages, whose URLs are downloaded and
 * compared in length with the local files.
 */
package com.vellerex.italk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;
import com.vellerex.italk.gui.fragments.AttachmentPreviewFragment;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * H5: in the Operations chat alice picks a video too big for the server (the size-limit dialog
 * says so), then a picture from the gallery, writes a caption on its preview and sends it, then a
 * document from the files; bob, in the room, gets the caption with the picture's address and the
 * document's, each serving the same bytes.
 */
@RunWith(RobolectricTestRunner.class)
public class SendPictureTest {

    /** Taps an option of the attachment panel and answers the picker it opens with the file. */
    private static void pick(AppRun run, StartActivity_ start, int option, String action, File file) {
        // The panel opens from the attach button; the settles let each step render before the next
        // click.
        start.findViewById(R.id.imageViewAttachFileButton).performClick();
        run.settle(700);
        start.findViewById(option).performClick();
        run.settle(300);
        // The newest intent that left the app is the picker this option just started.
        Intent picker = run.leftTheApp().get(run.leftTheApp().size() - 1);
        // Each option must ask for its own action: ACTION_PICK for the gallery and
        // ACTION_OPEN_DOCUMENT for files.
        assertEquals(action, picker.getAction());
        // Delivers RESULT_OK with the file's URI, as if the user had chosen the file in the
        // picker.
        shadowOf(start).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        run.settle(500);
    }

    @Test
    public void pictureFromTheGalleryReachesTheRoom() throws Exception {
        // The base-36 stamp ties the caption and the document name to this run, which the stanza
        // filter relies on.
        String stamp = Long.toString(System.currentTimeMillis(), 36);
        String caption = "North gate now " + stamp;
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        pictures.mkdirs();
        File picture = new File(pictures, "gate.png");
        // A 64 by 48 solid blue bitmap, saved losslessly as PNG, serves as the gallery picture.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File document = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "route-" + stamp + ".pdf");
        document.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(document)) {
            // Only the bytes matter here: they start like a PDF and carry the stamp.
            out.write(("%PDF-1.4 route " + stamp).getBytes());
        }
        File tooBig = new File(pictures, "long-patrol.mp4");
        try (RandomAccessFile file = new RandomAccessFile(tooBig, "rw")) {
            // setLength makes a file of 20 * 1024 * 1024 = 20971520 bytes without writing any
            // data, big enough to hit the limit the dialog reports.
            file.setLength(20L * 1024 * 1024);
        }

        XMPPTCPConnection bob = ChatUi.farSide("bob", "bob-pass-2");
        try {
            BlockingQueue<Message> received = new ArrayBlockingQueue<>(100);
            // The filter keeps only messages whose body equals the caption or whose XML mentions
            // the document name, so other room traffic never reaches the queue; each match is cast
            // to Message.
            bob.addAsyncStanzaListener(stanza -> received.add((Message) stanza), stanza -> stanza instanceof Message
                    && (caption.equals(((Message) stanza).getBody()) || stanza.toXML(null).toString().contains("route-" + stamp)));
            MultiUserChat room = MultiUserChatManager.getInstanceFor(bob)
                    .getMultiUserChat(JidCreate.entityBareFrom("ops-ptt@conference.chat.example"));
            // Bob joins before alice sends, so the room relays her messages to him.
            room.join(room.getEnterConfigurationBuilder(Resourcepart.from("bob")).requestNoHistory().build());

            AppRun run = new AppRun().grantPermissions().deviceOf("356938035643801");
            run.launch();
            StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
            ChatUi.longPressAndPick(start, "Operations", R.id.textContact);
            assertTrue(AppRun.describe(start), ChatUi.until(run, 20000, () -> start.findViewById(R.id.messageEditText) != null));
            // The attach button may start out disabled, and the picks below need it enabled.
            assertTrue(AppRun.describe(start), ChatUi.until(run, 20000, () -> start.findViewById(R.id.imageViewAttachFileButton).isEnabled()));

            // The video goes first and must stop at the size-limit dialog instead of being sent.
            pick(run, start, R.id.frameLayoutAttachmentFromGallery, Intent.ACTION_PICK, tooBig);
            AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(limit != null && limit.isShowing());
            String says = String.valueOf(((TextView) limit.findViewById(R.id.textViewMessage)).getText());
            // The dialog text must mention 10, and a failure prints the text it actually shows.
            assertTrue(says, says.contains("10"));
            // Closing the dialog with its positive button frees the screen for the next pick.
            limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            run.settle(300);

            pick(run, start, R.id.frameLayoutAttachmentFromGallery, Intent.ACTION_PICK, picture);
            // A gallery picture opens a preview fragment first, where the caption is typed.
            assertTrue(AppRun.describe(start), ChatUi.until(run, 5000, () -> ChatUi.find(start, AttachmentPreviewFragment.class) != null));
            AttachmentPreviewFragment preview = ChatUi.find(start, AttachmentPreviewFragment.class);
            ((EditText) preview.getView().findViewById(R.id.messageEditText)).setText(caption);
            // The send part of the preview, not the one in the chat, sends the picture with its
            // caption.
            preview.getView().findViewById(R.id.frameLayoutSendPart).performClick();
            run.settle(500);

            // Waits up to 30 s for the caption message; null means it never came.
            Message got = received.poll(30, TimeUnit.SECONDS);
            assertNotNull(got);
            // Takes the text of the first url element in the message XML, the address the picture
            // was uploaded to.
            Matcher url = Pattern.compile("<url>([^<]+)</url>").matcher(got.toXML(null).toString());
            assertTrue(got.toXML(null).toString(), url.find());
            // Downloads that address and compares the byte count with the local PNG's length.
            try (InputStream in = new URL(url.group(1)).openStream()) {
                assertEquals(picture.length(), in.readAllBytes().length);
            }
            // Alice's own chat must show the caption too.
            assertTrue(AppRun.describe(start), ChatUi.until(run, 10000, () -> ChatUi.shows(start, caption)));

            // A document from the files goes as it is, without a preview.
            pick(run, start, R.id.frameLayoutAttachmentFile, Intent.ACTION_OPEN_DOCUMENT, document);
            // The next queued message is expected to be the document, which matched through its
            // stamped name.
            Message file = received.poll(30, TimeUnit.SECONDS);
            assertNotNull(file);
            Matcher fileUrl = Pattern.compile("<url>([^<]+)</url>").matcher(file.toXML(null).toString());
            // Checks both that an address is present and that the stamped file name appears in the
            // message.
            assertTrue(file.toXML(null).toString(), fileUrl.find() && file.toXML(null).toString().contains("route-" + stamp + ".pdf"));
            try (InputStream in = new URL(fileUrl.group(1)).openStream()) {
                // The served bytes must match the local document's length.
                assertEquals(document.length(), in.readAllBytes().length);
            }
        } finally {
            // Bob's connection is closed whatever the outcome of the steps above.
            bob.disconnect();
        }
    }
}
