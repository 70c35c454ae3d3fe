/*
 * Runs four map searches in turn from the search icon. A place name, once its result is chosen,
 * moves the camera there and drops a pin. A contact name centers the map on the peer's published
 * position. The saved search is picked from history, and last comes the peer's role category.
 * Before the history and category rounds the map is dragged away, so each recentering shows as the
 * camera returning to within 1e-4 degrees. MapUi.shown finds each search control, because hidden
 * screens hold views with the same ids.
 */
package com.vellerex.italk.map;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.pelberen.sdk.models.presence.PresenceMode;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** M4: search on the map: a place, a contact, the search history and a category. */
@RunWith(RobolectricTestRunner.class)
public class MapSearchTest {

    private static final LatLng BOB = new LatLng(32.0840, 34.7825);

    @Test
    public void searchPlaceContactHistoryAndCategory() throws Exception {
        AppRun run = new AppRun().grantPermissions().deviceOf(MapUi.ALICE_IMEI);
        MapUi.organizationColourKnown(run);
        MapUi.deviceAt(run, 32.0853, 34.7812);
        try (MapPeer bob = MapPeer.signIn("bob", "bob-pass-2")) {
            // The peer publishes before launch, so its marker can be drawn on first load.
            bob.presence(Presence.Mode.available).publish(PresenceMode.available, BOB.getLatitude(), BOB.getLongitude());
            run.launch();
            StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
            MapboxMap map = MapUi.map(run, start);
            MapUi.foldPanel(run, start);
            // The peer's marker must be on the map before any search runs.
            assertTrue(MapUi.waitUntil(run, 10000, () -> MapUi.markersAt(map, BOB).contains("bob")));

            // Place: "Dizengoff" among places; the map goes there and drops a pin.
            View searchIcon = start.findViewById(R.id.mapFragment).findViewById(R.id.imageViewSearch);
            searchIcon.performClick();
            run.settle(500);
            MapUi.shown(start, R.id.searchLocations).performClick();
            run.settle(300);
            ((EditText) MapUi.shown(start, R.id.editTextSearch)).setText("Dizengoff");
            assertTrue(MapUi.waitUntil(run, 5000, () -> MapUi.text(start.getWindow().getDecorView(), "Dizengoff Square") != null));
            MapUi.clickText(run, start, "Dizengoff Square");
            // The camera target expected once this place is chosen.
            LatLng square = new LatLng(32.0776, 34.7740);
            assertTrue(MapUi.waitUntil(run, 3000, () -> near(map.getCameraPosition().target, square)));
            // The chosen place also gets a pin from the dropped-marker layer.
            assertTrue(!MapUi.at(map, square, "DROPPED_MARKER_LAYER_ID").isEmpty());

            // Contact: "Bob", search; the map centers on him and his talk screen opens.
            searchIcon.performClick();
            run.settle(500);
            ((EditText) MapUi.shown(start, R.id.editTextSearch)).setText("Bob");
            assertTrue(MapUi.waitUntil(run, 3000, () -> MapUi.text(start.getWindow().getDecorView(), "Bob Brown") != null));
            // Here the search button is pressed instead of a result row being picked.
            MapUi.shown(start, R.id.buttonSearch).performClick();
            assertTrue(MapUi.waitUntil(run, 3000, () -> near(map.getCameraPosition().target, BOB)));

            // History: the map is moved away; the saved "Bob" search finds him again.
            MapUi.drag(run, start, 220, 380, 200);
            searchIcon.performClick();
            run.settle(500);
            MapUi.shown(start, R.id.radioButtonHistory).performClick();
            // On failure the message dumps what is on screen.
            assertTrue(AppRun.describe(start), MapUi.waitUntil(run, 3000, () -> MapUi.shown(start, R.id.textViewHistory) != null));
            TextView history = MapUi.shown(start, R.id.textViewHistory);
            assertEquals("Bob", history.getText().toString());
            // clickRow climbs from the history text to its clickable row and taps it.
            MapUi.clickRow(run, history);
            assertTrue(MapUi.waitUntil(run, 3000, () -> near(map.getCameraPosition().target, BOB)));

            // Category: his role.
            MapUi.drag(run, start, 220, 380, 200);
            searchIcon.performClick();
            run.settle(500);
            MapUi.shown(start, R.id.radioButtonCategory).performClick();
            run.settle(300);
            // Tapping the category row with the peer's role must center the map on the peer.
            MapUi.clickText(run, start, "Field Officer");
            assertTrue(MapUi.waitUntil(run, 3000, () -> near(map.getCameraPosition().target, BOB)));
            System.out.println("[m4] " + AppRun.describe(start));
        }
    }

    /**
     * True when both coordinates differ by less than 1e-4 degrees; a null target is never near.
     */
    static boolean near(LatLng a, LatLng b) {
        return a != null && Math.abs(a.getLatitude() - b.getLatitude()) < 1e-4 && Math.abs(a.getLongitude() - b.getLongitude()) < 1e-4;
    }
}
