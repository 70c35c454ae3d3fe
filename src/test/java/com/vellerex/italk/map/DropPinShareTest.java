/*
 * Drops a pin at the map center with the location-picking toggle and its dropped-location bar,
 * then opens the share action from the pin's action text. It ticks two contacts in the share list
 * and sends. Two peers, each signed in on its own XMPP connection, record every message they
 * receive. The test then polls their lists for a share carrying the pin's latitude and the street
 * address. Their watchers are set up before presence and launch, so no message sent later is
 * missed.
 */
package com.vellerex.italk.map;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * M5: drop a pin where the map is centered (near Dizengoff Square) and share it, with its street
 * address, with two contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class DropPinShareTest {

    /**
     * Searches depth-first and returns the first CheckBox at or under view, hidden or not, or
     * null; tick expects every contact row to hold one.
     */
    private static View checkBox(View view) {
        if (view instanceof android.widget.CheckBox) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = checkBox(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void dropPinAndShareWithBobAndCarol() throws Exception {
        AppRun run = new AppRun().grantPermissions().deviceOf(MapUi.ALICE_IMEI);
        MapUi.organizationColourKnown(run);
        // The map centers on this fix, so the pin drops here and its latitude, 32.0853, is what
        // the shared message must carry.
        LatLng me = new LatLng(32.0853, 34.7812);
        MapUi.deviceAt(run, me.getLatitude(), me.getLongitude());
        // The try-with-resources block disconnects both peers even when an assertion fails.
        try (MapPeer bob = MapPeer.signIn("bob", "bob-pass-2"); MapPeer carol = MapPeer.signIn("carol", "carol-pass-3")) {
            List<String> toBob = bob.watchMessages();
            List<String> toCarol = carol.watchMessages();
            bob.presence(Presence.Mode.available);
            carol.presence(Presence.Mode.available);
            run.launch();
            StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
            MapboxMap map = MapUi.map(run, start);

            start.findViewById(R.id.toggleButtonLocationPickingMode).findViewById(R.id.mainImageView).performClick();
            run.settle(300);
            View bar = start.findViewById(R.id.linearLayoutDroppedLocation);
            assertEquals(View.VISIBLE, bar.getVisibility());
            bar.performClick();
            // The pin counts as dropped once the dropped-marker layer draws a feature at the fix's
            // screen point.
            assertTrue(MapUi.waitUntil(run, 5000, () -> !MapUi.at(map, me, "DROPPED_MARKER_LAYER_ID").isEmpty()));
            TextView actions = start.findViewById(R.id.textViewLocationActions);

            // Takes the first clickable span within the first seven characters of the actions text
            // and calls its onClick directly, as a tap on that word would.
            ClickableSpan share = ((Spanned) actions.getText()).getSpans(0, 7, ClickableSpan.class)[0];
            share.onClick(actions);
            run.settle(500);
            tick(run, start, "Bob Brown");
            tick(run, start, "Carol Cohen");
            MapUi.shown(start, R.id.buttonShare).performClick();
            // Back once, to the map as it was: the side panel is still open.
            run.settle(1000);
            // After sending, the map screen is back with its side panel fragment still shown.
            assertTrue(start.getSupportFragmentManager().findFragmentById(R.id.placeHolderFragment).getView().isShown());
            // Each peer's list is polled on its own, for up to 10 seconds apiece.
            for (List<String> messages : List.of(toBob, toCarol)) {
                // The text is the street address of the place nearest to the pin.
                assertTrue(MapUi.waitUntil(run, 10000, () -> messages.stream().anyMatch(m -> m.contains("share.location")
                        && m.contains("<lat>32.0853</lat>") && m.contains("Dizengoff Square, Tel Aviv-Yafo"))));
            }
        }
    }

    /**
     * Ticks the share-list row of the contact with this shown name. It climbs from the name's text
     * view to the row whose tag is a contact model, then clicks that row's checkbox. The name must
     * be shown and must sit inside such a row.
     */
    private static void tick(AppRun run, StartActivity_ start, String name) {
        View row = MapUi.text(start.getWindow().getDecorView(), name);
        while (!(row.getTag() instanceof com.vellerex.italk.gui.models.UiContactModel)) {
            row = (View) row.getParent();
        }
        View box = checkBox(row);
        // The finger is down on the box while it toggles, as in a tap.
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
        run.settle(300);
    }
}
