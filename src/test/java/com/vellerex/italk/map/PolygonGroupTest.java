/*
 * Signs bob in near alice's device and waits for his marker. The test then switches the map to
 * polygon mode and taps a triangle around him, closing it with the first corner again. It checks
 * that the group form lists bob and not the camera. Finally it names and creates the group, then
 * waits for both the server's POST and the group name on screen.
 */
package com.vellerex.italk.map;

import android.widget.EditText;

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

import java.util.function.Supplier;

import static org.junit.Assert.assertTrue;

/** M6: draw a polygon on the map; the users inside (and I) make an ad-hoc group. */
@RunWith(RobolectricTestRunner.class)
public class PolygonGroupTest {

    @Test
    public void polygonAroundBobCreatesGroup() throws Exception {
        AppRun run = new AppRun().grantPermissions().deviceOf(MapUi.ALICE_IMEI);
        MapUi.organizationColourKnown(run);
        // Captures only log entries from this point, so the POST check below cannot match an
        // earlier run's request.
        Supplier<String> served = MapUi.restLogFromNow();
        double lat = 32.0853;
        double lon = 34.7812;
        MapUi.deviceAt(run, lat, lon);
        try (MapPeer bob = MapPeer.signIn("bob", "bob-pass-2")) {
            // Bob sits 0.0005 south and 0.0008 east of the device. That is inside the triangle
            // tapped below: at his latitude the two side edges cross at about +0.000625 and
            // +0.001975 of longitude, and +0.0008 lies between them.
            bob.presence(Presence.Mode.available).publish(PresenceMode.available, lat - 0.0005, lon + 0.0008);
            run.launch();
            StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
            MapboxMap map = MapUi.map(run, start);
            MapUi.foldPanel(run, start);
            // Waiting for bob's marker before drawing makes sure his location is known when the
            // polygon is evaluated.
            assertTrue(MapUi.waitUntil(run, 10000, () -> !MapUi.at(map, new LatLng(lat - 0.0005, lon + 0.0008)).isEmpty()));

            // Polygon mode; three corners around bob (the camera stays outside), then the
            // first corner again closes it.
            start.findViewById(R.id.toggleButtonPolygonMode).findViewById(R.id.mainImageView).performClick();
            // Gives the mode switch time to take effect before the first tap.
            run.settle(300);
            LatLng first = new LatLng(lat - 0.0002, lon + 0.0004);
            MapUi.tap(run, start, map, first);
            MapUi.tap(run, start, map, new LatLng(lat - 0.0002, lon + 0.0022));
            MapUi.tap(run, start, map, new LatLng(lat - 0.0014, lon + 0.0013));
            MapUi.tap(run, start, map, first);
            // The group name field appears only once the polygon has closed and the form is shown.
            assertTrue(MapUi.waitUntil(run, 3000, () -> start.findViewById(R.id.editTextGroupName) != null));
            String shown = AppRun.describe(start);
            assertTrue(shown, shown.contains("Bob Brown") && !shown.contains("North Gate Camera"));

            ((EditText) start.findViewById(R.id.editTextGroupName)).setText("Patrol pair");
            start.findViewById(R.id.buttonCreate).performClick();
            // served re-reads the log on each call, so the condition is polled until the request
            // shows up.
            assertTrue(MapUi.waitUntil(run, 5000, () -> served.get().contains("POST /api/groups/ ")));
            assertTrue(MapUi.waitUntil(run, 5000, () -> AppRun.describe(start).contains("Patrol pair")));
        }
    }
}
