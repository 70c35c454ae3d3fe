/*
 * Drives opening received attachments in the Operations chat. File addresses are built from
 * stubs/server/run/endpoints.properties. Bob posts a picture and a document as out-of-band
 * attachments with empty bodies. The document is opened through its row's dialog and must leave
 * the app as a view intent on a content URI. The picture is then found in the chat list by
 * pictureImage and tapped, which must bring up the attachment fragment.
 */
package com.vellerex.italk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;
import com.vellerex.italk.gui.fragments.AttachmentFragment;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StandardExtensionElement;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileInputStream;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

/**
 * H9: bob shares a picture in the Operations room; in alice's chat it is fetched and shown, and
 * tapping it opens the attachment screen. A shared document opens in another app.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenAttachmentTest {

    /** The shown picture of a row that is not a location (the room may hold shared locations). */
    private static View pictureImage(View list) {
        // A missing list or any other kind of view gives null, which the polling caller treats as
        // not shown yet.
        if (!(list instanceof RecyclerView)) {
            return null;
        }
        RecyclerView rows = (RecyclerView) list;
        // Only laid-out children are checked, so a picture scrolled out of the list is not found.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View location = rows.getChildAt(i).findViewById(R.id.relativeLayoutLocation);
            View image = rows.getChildAt(i).findViewById(R.id.imageViewAttached);
            // Location rows also use imageViewAttached, so a visible location layout excludes the
            // row; the first remaining visible image wins.
            if (image != null && image.isShown() && (location == null || !location.isShown())) {
                return image;
            }
        }
        return null;
    }

    @Test
    public void receivedPictureOpens() throws Exception {
        Properties endpoints = new Properties();
        // The path is relative to the working directory the tests run in.
        try (FileInputStream in = new FileInputStream("stubs/server/run/endpoints.properties")) {
            endpoints.load(in);
        }
        // Replaces every /api in the socket URL, so a value ending in /api becomes the same base
        // followed by /files/org-logo.png.
        String url = endpoints.getProperty("pref_wss_url").replace("/api", "/files/org-logo.png");
        XMPPTCPConnection bob = ChatUi.farSide("bob", "bob-pass-2");
        try {
            AppRun run = new AppRun().grantPermissions().deviceOf("356938035643801");
            run.launch();
            StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
            ChatUi.longPressAndPick(start, "Operations", R.id.textContact);
            assertTrue(AppRun.describe(start), ChatUi.until(run, 15000, () -> start.findViewById(R.id.messageEditText) != null));
            // Gives the opened chat a second to settle before bob posts, so the messages arrive
            // while it is showing.
            run.settle(1000);

            MultiUserChat room = MultiUserChatManager.getInstanceFor(bob)
                    .getMultiUserChat(JidCreate.entityBareFrom("ops-ptt@conference.chat.example"));
            room.join(room.getEnterConfigurationBuilder(Resourcepart.from("bob")).requestNoHistory().build());
            Message picture = room.createMessage();
            // The body is empty; the attachment travels only in the jabber:x:oob element, as url
            // and desc.
            picture.setBody("");
            picture.addExtension(StandardExtensionElement.builder("x", "jabber:x:oob")
                    .addElement("url", url).addElement("desc", "gate.png").build());
            room.sendMessage(picture);

            // A document opens in another app through a content URI that it may read.
            Message document = room.createMessage();
            document.setBody("");
            document.addExtension(StandardExtensionElement.builder("x", "jabber:x:oob")
                    .addElement("url", url.replace("org-logo.png", "gate-notes.txt")).addElement("desc", "gate-notes.txt").build());
            room.sendMessage(document);
            assertTrue(AppRun.describe(start), ChatUi.until(run, 20000, () -> ChatUi.shows(start, "gate-notes")));
            View file = ChatUi.texts(start.getWindow().getDecorView(), "gate-notes").get(0);
            // Climbs from the name text up to the attachment layout, the view that takes the
            // click.
            while (file.getId() != R.id.relativeLayoutFileAttachment) {
                file = (View) file.getParent();
            }
            file.performClick();
            ListView actions = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // Picks the second entry of the dialog's list, the one expected to open the file
            // outside the app.
            actions.performItemClick(null, 1, 1);
            run.settle(500);
            // The last intent that left the app is the one this choice started.
            Intent open = run.leftTheApp().get(run.leftTheApp().size() - 1);
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            // The file must be handed over as a content URI, not as a file path.
            assertEquals("content", open.getData().getScheme());

            // The reference carries the found view out of the polling lambda.
            AtomicReference<View> image = new AtomicReference<>();
            assertTrue(AppRun.describe(start), ChatUi.until(run, 20000, () -> {
                image.set(pictureImage(start.findViewById(R.id.chatListRecyclerView)));
                return image.get() != null;
            }));
            image.get().performClick();
            assertTrue(AppRun.describe(start), ChatUi.until(run, 5000, () -> ChatUi.find(start, AttachmentFragment.class) != null));
        } finally {
            bob.disconnect();
        }
    }
}
