/*
 * Puts bob next to the camera so that both fall into one cluster, then taps that cluster and
 * expects the contact list with both names. He is moved away and his own marker is tapped, which
 * should open talk. The now lone camera marker is tapped last and should open its call. The panel
 * is folded after each step so that it does not stay expanded between taps.
 */
package com.vellerex.italk.map;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.pelberen.sdk.models.presence.PresenceMode;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;
import com.vellerex.italk.gui.fragments.CameraCallFragment;
import com.vellerex.italk.gui.fragments.ContactsListFragment;
import com.vellerex.italk.gui.fragments.TalkFragment;
import com.vellerex.italk.gui.views.widgets.GlancePanel;

import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** M2: tap a marker: a cluster lists its members, a user opens talk, a camera opens its call. */
@RunWith(RobolectricTestRunner.class)
public class TapMarkerTest {

    /**
     * Camera position, 0.0006 east of the device and about 0.0001 south-west of where bob first
     * appears, close enough for the two to cluster.
     */
    private static final LatLng CAM1 = new LatLng(32.0853, 34.7818);

    private static GlancePanel panel(StartActivity_ start) {
        return start.findViewById(R.id.glancePanel);
    }

    /** The panel slid open on the screen with the tag. */
    private static boolean opened(AppRun run, StartActivity_ start, String tag) {
        // Both the front fragment and the expanded state are required, so a panel still sliding
        // open does not count.
        return MapUi.waitUntil(run, 5000, () -> panel(start).isTheFrontFragment(tag) && panel(start).getState() == GlancePanel.PanelStates.expand);
    }

    @Test
    public void tapClusterUserAndCamera() throws Exception {
        AppRun run = new AppRun().grantPermissions().deviceOf(MapUi.ALICE_IMEI);
        MapUi.organizationColourKnown(run);
        MapUi.deviceAt(run, 32.0853, 34.7812);
        try (MapPeer bob = MapPeer.signIn("bob", "bob-pass-2")) {
            bob.presence(Presence.Mode.available).publish(PresenceMode.available, 32.0854, 34.7819);
            run.launch();
            StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
            MapboxMap map = MapUi.map(run, start);
            MapUi.foldPanel(run, start);
            // The cluster is looked for on cluster-layer-2 only.
            assertTrue(MapUi.waitUntil(run, 20000, () -> !MapUi.at(map, CAM1, "cluster-layer-2").isEmpty()));

            MapUi.tap(run, start, map, CAM1);
            assertTrue(AppRun.describe(start), opened(run, start, ContactsListFragment.TAG));
            String shown = AppRun.describe(start);
            assertTrue(shown, shown.contains("Bob Brown") && shown.contains("North Gate Camera"));
            // Folded so the next map tap reaches the map rather than the panel.
            MapUi.foldPanel(run, start);

            // About 0.0013 south and 0.0007 east of the camera, far enough that bob and the camera
            // show as separate markers.
            LatLng away = new LatLng(32.0840, 34.7825);
            bob.publish(PresenceMode.available, away.getLatitude(), away.getLongitude());
            assertTrue(MapUi.waitUntil(run, 20000, () -> MapUi.markersAt(map, away).contains("bob")));
            MapUi.tap(run, start, map, away);
            assertTrue(AppRun.describe(start), opened(run, start, TalkFragment.TAG));
            assertTrue(AppRun.describe(start).contains("Bob Brown"));
            MapUi.foldPanel(run, start);

            // With bob gone the camera stands alone, so the same tap now opens its call instead of
            // a list.
            MapUi.tap(run, start, map, CAM1);
            assertTrue(AppRun.describe(start), opened(run, start, CameraCallFragment.TAG));
        }
    }
}
