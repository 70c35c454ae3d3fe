/*
 * Runs the app with the map centered on this device's GPS fix and checks three controls in turn.
 * The center button must bring the camera back after a drag. The satellite radio button must swap
 * the map style to the satellite style URL from resources. The cameras filter switch must remove
 * the camera marker drawn at its spot. The side panel is folded first so the drag lands on the
 * map, and each check polls while the app runs.
 */
package com.vellerex.italk.map;

import android.view.View;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** M3: center on me; map type and filters. */
@RunWith(RobolectricTestRunner.class)
public class CenterTypeFiltersTest {

    /**
     * ME and CAM1 share a latitude and differ by 0.0012 in longitude, twelve times the near()
     * tolerance, so the camera's marker sits apart from the device.
     */
    private static final LatLng ME = new LatLng(32.0853, 34.7830);
    private static final LatLng CAM1 = new LatLng(32.0853, 34.7818);

    @Test
    public void centerOnMeSatelliteAndCameraFilter() throws Exception {
        AppRun run = new AppRun().grantPermissions().deviceOf(MapUi.ALICE_IMEI);
        MapUi.deviceAt(run, ME.getLatitude(), ME.getLongitude());
        run.launch();
        StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
        MapboxMap map = MapUi.map(run, start);
        MapUi.foldPanel(run, start);
        // The camera has to rest on the device fix first, or the drag below could not be shown to
        // have moved it away.
        assertTrue(MapUi.waitUntil(run, 5000, () -> near(map.getCameraPosition().target, ME)));
        View center = start.findViewById(R.id.centerMapButton);

        // The user drags the map away: the center button slides in; tapping it centers on me.
        MapUi.drag(run, start, 220, 380, 200);
        // The drag from y 380 to y 200 moves the finger 180 window pixels, which must shift the
        // camera target by more than 1e-4 degrees.
        assertTrue(!near(map.getCameraPosition().target, ME));
        // A translation of 0 means the button has slid fully into view.
        assertTrue(MapUi.waitUntil(run, 3000, () -> center.getTranslationX() == 0));
        center.performClick();
        run.settle(500);
        assertTrue(near(map.getCameraPosition().target, ME));

        // Map type: satellite.
        start.findViewById(R.id.satelliteButton).performClick();
        run.settle(300);
        assertEquals(View.VISIBLE, start.findViewById(R.id.mapFiltersRelativeLayout).getVisibility());
        start.findViewById(R.id.radioButtonSatellite).performClick();
        assertTrue(MapUi.waitUntil(run, 3000, () -> map.getStyle() != null
                && start.getString(R.string.gradle_mapbox_satellite_style_url).equals(map.getStyle().getUri())));

        // Filter: cameras off, the camera's marker goes.
        assertTrue(MapUi.waitUntil(run, 3000, () -> MapUi.markersAt(map, CAM1).contains("cam1")));
        start.findViewById(R.id.switchFilterCameras).performClick();
        assertTrue(MapUi.waitUntil(run, 3000, () -> MapUi.markersAt(map, CAM1).isEmpty()));
    }

    /**
     * True when both coordinates differ by less than 1e-4 degrees; a null target, as before the
     * camera is placed, is never near.
     */
    private static boolean near(LatLng a, LatLng b) {
        return a != null && Math.abs(a.getLatitude() - b.getLatitude()) < 1e-4 && Math.abs(a.getLongitude() - b.getLongitude()) < 1e-4;
    }
}
