/*
 * Drives a received shared location through to the map. Bob joins the Operations room after
 * alice's app has opened it and waits until her occupant is in the room. He then posts a message
 * carrying an out-of-band element tagged share.location together with a geoloc position.
 * locationImage finds that message's picture in the chat list, and tapping it opens a dialog whose
 * first entry is chosen. The map's camera must then be centred on the sent coordinates.
 */
package com.vellerex.italk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;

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

import java.util.concurrent.atomic.AtomicReference;

/**
 * H7: bob shares where he is in the Operations room; alice's chat shows it (after the room's
 * archived locations, which are drawn too), and "Show on map" centres her map there.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivedLocationTest {

    /** The picture of the newest location message in the chat list. */
    private static View locationImage(View list) {
        // Returns null for a missing list, so the poll keeps trying.
        if (!(list instanceof RecyclerView)) {
            return null;
        }
        RecyclerView rows = (RecyclerView) list;
        View found = null;
        // Each matching row overwrites found, so the last laid-out location row wins rather than
        // an earlier archived one.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View location = rows.getChildAt(i).findViewById(R.id.relativeLayoutLocation);
            View image = rows.getChildAt(i).findViewById(R.id.imageViewAttached);
            // Both the location layout and the image must be showing; a picture row without a
            // location is skipped.
            if (location != null && location.isShown() && image != null && image.isShown()) {
                found = image;
            }
        }
        return found;
    }

    @Test
    public void receivedLocationShowsOnTheMap() throws Exception {
        XMPPTCPConnection bob = ChatUi.farSide("bob", "bob-pass-2");
        try {
            AppRun run = new AppRun().grantPermissions().deviceOf("356938035643801");
            run.launch();
            StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
            ChatUi.longPressAndPick(start, "Operations", R.id.textContact);
            assertTrue(AppRun.describe(start), ChatUi.until(run, 20000, () -> start.findViewById(R.id.messageEditText) != null));

            MultiUserChat room = MultiUserChatManager.getInstanceFor(bob)
                    .getMultiUserChat(JidCreate.entityBareFrom("ops-ptt@conference.chat.example"));
            // Joining without history means bob is not sent the room's past messages.
            room.join(room.getEnterConfigurationBuilder(Resourcepart.from("bob")).requestNoHistory().build());
            // What the room sends reaches alice only once her app has joined it.
            assertTrue(room.getOccupants().toString(), ChatUi.until(run, 30000,
                    () -> room.getOccupants().stream().anyMatch(jid -> jid.getResourcepart().toString().equals("alice"))));
            // The url and the body are empty: the position travels in the geoloc element, and
            // share.location is the oob desc.
            Message here = room.createMessage();
            here.setBody("");
            here.addExtension(StandardExtensionElement.builder("x", "jabber:x:oob")
                    .addElement("url", "").addElement("desc", "share.location").build());
            // Latitude 32.0853 and longitude 34.7818 are the values the camera target is compared
            // against below.
            here.addExtension(StandardExtensionElement.builder("geoloc", "http://jabber.org/protocol/geoloc")
                    .addElement("lat", "32.0853").addElement("lon", "34.7818").build());
            room.sendMessage(here);

            AtomicReference<View> image = new AtomicReference<>();
            assertTrue(AppRun.describe(start), ChatUi.until(run, 20000, () -> {
                image.set(locationImage(start.findViewById(R.id.chatListRecyclerView)));
                return image.get() != null;
            }));
            image.get().performClick();
            // The tap opens a dialog, and the settle lets it show before it is read.
            run.settle(300);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // Position 0 is the first entry of the dialog's list.
            dialog.getListView().performItemClick(null, 0, 0);
            // The longer settle leaves time for the map to move.
            run.settle(1000);

            AtomicReference<MapboxMap> map = new AtomicReference<>();
            ((MapView) start.findViewById(R.id.mapViewMapBox)).getMapAsync(map::set);
            // getMapAsync may deliver the map later, so this waits up to 3 s for the callback.
            assertTrue(ChatUi.until(run, 3000, () -> map.get() != null));
            // The tolerance of 1e-4 degrees allows small rounding in the camera target.
            assertEquals(32.0853, map.get().getCameraPosition().target.getLatitude(), 1e-4);
            assertEquals(34.7818, map.get().getCameraPosition().target.getLongitude(), 1e-4);
        } finally {
            bob.disconnect();
        }
    }
}
