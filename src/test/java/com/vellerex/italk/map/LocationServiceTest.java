/*
 * Signs in a peer that watches this device's status notifications, launches the app with a GPS
 * fix, and waits for the published position to match that fix. It also checks that the app fetched
 * maps from the REST server. Wi-Fi scan results are then set, and the test waits for a new status
 * whose position and place text come from the indoor fix. at() reads only the newest status, so
 * each wait passes once the latest publication matches.
 */
package com.vellerex.italk.map;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence.XmppPelbeRenPresence;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.geoloc.packet.GeoLocation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** M8: this device's GPS and indoor (Wi-Fi hotspot) positions reach its contacts; indoor maps load. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    @Test
    public void gpsThenIndoorPositionPublished() throws Exception {
        AppRun run = new AppRun().grantPermissions().deviceOf(MapUi.ALICE_IMEI);
        // Marks the REST log's current end, so only requests made from here on count.
        java.util.function.Supplier<String> served = MapUi.restLogFromNow();
        MapUi.deviceAt(run, 32.0700, 34.7700);
        try (MapPeer bob = MapPeer.signIn("bob", "bob-pass-2")) {
            // Registered before presence and launch, so the first publication is caught.
            List<XmppPelbeRenPresence> fromAlice = bob.watchDeviceStatus("alice");
            bob.presence(Presence.Mode.available);
            run.launch();
            run.waitFor(StartActivity_.class, 20000);
            assertTrue(MapUi.waitUntil(run, 30000, () -> at(fromAlice, 32.0700, 34.7700)));
            assertTrue(MapUi.waitUntil(run, 10000, () -> served.get().contains("GET /api/maps")));

            // In the building: two known hotspots in range, the stronger one places the device.
            WifiManager wifi = (WifiManager) run.app.getSystemService(Context.WIFI_SERVICE);
            // Levels are in dBm, where a less negative value is stronger: -50 beats -70.
            shadowOf(wifi).setScanResults(Arrays.asList(
                    hotspot("02:00:00:00:01:01", -70), hotspot("02:00:00:00:02:01", -50), hotspot("02:00:00:00:09:09", -30)));
            assertTrue(MapUi.waitUntil(run, 45000, () -> at(fromAlice, 32.0854, 34.7815)));
            // The newest status is the one that just matched the indoor position; its location
            // must also name the room.
            GeoLocation indoor = fromAlice.get(fromAlice.size() - 1).getGeoLocation().getNewValue();
            // On failure the message shows the location's XML.
            assertTrue(indoor.toXML(null).toString(), "Briefing room".equals(indoor.getText()));
        }
    }

    /**
     * Compares only the newest status, within 1e-6 degrees. It returns false when nothing has
     * arrived yet, or when the status carries no position or no latitude.
     */
    private static boolean at(List<XmppPelbeRenPresence> statuses, double latitude, double longitude) {
        if (statuses.isEmpty()) {
            return false;
        }
        GeoLocation position = statuses.get(statuses.size() - 1).getGeoLocation().getNewValue();
        return position != null && position.getLat() != null
                && Math.abs(position.getLat() - latitude) < 1e-6 && Math.abs(position.getLon() - longitude) < 1e-6;
    }

    /**
     * Builds a scan result on the "hq" network with the given BSSID and signal level.
     */
    private static ScanResult hotspot(String bssid, int level) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.SSID = "hq";
        result.level = level;
        result.frequency = 2437;
        return result;
    }
}
