/*
 * Starts alice's device a little east of the camera and bob beside the camera. It waits for a
 * cluster of two, then moves bob north and expects separate markers. Finally it sets bob to
 * do-not-disturb and expects his marker's icon and presence property to follow, each waited for by
 * polling the live map.
 */
package com.vellerex.italk.map;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.pelberen.sdk.models.presence.PresenceMode;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** M1: users and cameras on the map, coloured by presence, clustered, updated live. */
@RunWith(RobolectricTestRunner.class)
public class UsersOnMapTest {

    /**
     * Camera position; bob's first position at 32.0854, 34.7819 is about 0.0001 from it.
     */
    private static final LatLng CAM1 = new LatLng(32.0853, 34.7818);

    @Test
    public void usersAndCamerasShowClusteredAndFollowPresenceLive() throws Exception {
        AppRun run = new AppRun().grantPermissions().deviceOf(MapUi.ALICE_IMEI);
        // The device is placed 0.0012 east of the camera.
        MapUi.deviceAt(run, 32.0853, 34.7830);
        try (MapPeer bob = MapPeer.signIn("bob", "bob-pass-2")) {
            bob.presence(Presence.Mode.available).publish(PresenceMode.available, 32.0854, 34.7819);
            run.launch();
            StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
            MapboxMap map = MapUi.map(run, start);

            // Bob stands next to the camera: one cluster of two.
            assertTrue(MapUi.waitUntil(run, 10000, () -> clusterSizeAt(map, CAM1) == 2));

            // He walks away: two markers, each where it stands.
            LatLng away = new LatLng(32.0880, 34.7830);
            bob.publish(PresenceMode.available, away.getLatitude(), away.getLongitude());
            assertTrue(MapUi.waitUntil(run, 10000, () -> MapUi.markersAt(map, away).contains("bob")));
            // Checked right after bob's marker moves, so only the camera may remain at its spot.
            assertEquals(List.of("cam1"), MapUi.markersAt(map, CAM1));

            // He sets do-not-disturb: his marker takes the do-not-disturb icon in his colour.
            bob.presence(Presence.Mode.dnd);
            // The icon name joins the presence mode with a colour; the wait requires the map style
            // to hold an image under that name.
            String dndIcon = "user_" + PresenceMode.dnd + "_#1E88E5";
            // Both the registered icon and the feature's presence field are required, so a style
            // image left from earlier does not satisfy the wait alone.
            assertTrue(MapUi.waitUntil(run, 10000, () -> map.getStyle().getImage(dndIcon) != null
                    && PresenceMode.dnd.toString().equals(MapUi.at(map, away, "contacts_layer").get(0).getStringProperty("presence-mode-field"))));
        }
    }

    /**
     * Looks through cluster-layer-0 to cluster-layer-2 in order and returns point_count of the
     * first feature found, or 0 if none. For example, bob and the camera together give 2.
     */
    private static int clusterSizeAt(MapboxMap map, LatLng place) {
        for (int band = 0; band < 3; band++) {
            List<Feature> clusters = MapUi.at(map, place, "cluster-layer-" + band);
            if (!clusters.isEmpty()) {
                return clusters.get(0).getNumberProperty("point_count").intValue();
            }
        }
        return 0;
    }
}
