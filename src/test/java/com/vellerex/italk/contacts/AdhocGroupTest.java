package com.vellerex.italk.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.pelberen.sdk.models.location.ExtendLocation;
import com.pelberen.sdk.models.presence.PelbeRenPresence;
import com.pelberen.sdk.models.presence.PresenceMode;
import com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence.PelbeRenPresenceHelper;
import com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence.PelbeRenPresenceManager;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;
import com.vellerex.italk.map.MapUi;

import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * C10: alice draws a polygon around bob on the map and creates an ad-hoc group with a name, a
 * description and a 4-hour expiry; the server gets all of it. Another ad-hoc group of hers, which
 * ends in a little over 15 minutes, gives the 15-minute alert in the drawer and, when its end
 * comes, is removed from the address book with a notice.
 */
@RunWith(RobolectricTestRunner.class)
public class AdhocGroupTest {

    private static final double LAT = 32.0853;
    private static final double LON = 34.7812;

    @Test
    public void createGroupThenExpiryAlertAndRemoval() throws Exception {
        String ending = Contacts.adhocGroupOfBob("Night Shift Ten", 15 * 60 + 60);
        long endsAt = System.currentTimeMillis() + (15 * 60 + 60) * 1000L;
        try (OtherUser bob = OtherUser.signIn("bob", "bob-pass-2", Presence.Mode.available, null)) {
            PelbeRenPresence there = new PelbeRenPresence();
            Location fix = new Location("gps");
            fix.setLatitude(LAT - 0.0005);
            fix.setLongitude(LON + 0.0008);
            fix.setTime(System.currentTimeMillis());
            there.setAvailability(PresenceMode.available);
            there.setLocation(new ExtendLocation(fix));
            PelbeRenPresenceManager.getInstanceFor(bob.connection).publishPelbeRenPresence(PelbeRenPresenceHelper.convert(null, there));

            AppRun run = new AppRun().grantPermissions().deviceOf(Contacts.ALICE_IMEI);
            MapUi.deviceAt(run, LAT, LON);
            run.launch();
            StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
            View root = start.getWindow().getDecorView();
            MapboxMap map = MapUi.map(run, start);
            MapUi.foldPanel(run, start);
            LatLng bobAt = new LatLng(LAT - 0.0005, LON + 0.0008);
            assertTrue(Screens.until(run, () -> !map.queryRenderedFeatures(map.getProjection().toScreenLocation(bobAt)).isEmpty(), 10000));

            // Polygon mode; three corners around bob, then the first again closes it.
            start.findViewById(R.id.toggleButtonPolygonMode).findViewById(R.id.mainImageView).performClick();
            run.settle(300);
            LatLng first = new LatLng(LAT - 0.0002, LON + 0.0004);
            for (LatLng corner : new LatLng[] {first, new LatLng(LAT - 0.0002, LON + 0.0022), new LatLng(LAT - 0.0014, LON + 0.0013), first}) {
                MapUi.tap(run, start, map, corner);
            }
            assertTrue(Screens.until(run, () -> start.findViewById(R.id.editTextGroupName) != null, 3000));
            assertTrue(AppRun.describe(start), Screens.text(root, "Bob Brown") != null);
            ((EditText) start.findViewById(R.id.editTextGroupName)).setText("Storm Watch Ten");
            ((EditText) start.findViewById(R.id.editTextGroupDescription)).setText("North ridge");
            ((Spinner) start.findViewById(R.id.spinnerExpiredTime)).setSelection(0);
            long createdAt = System.currentTimeMillis();
            start.findViewById(R.id.buttonCreate).performClick();
            assertTrue(Screens.until(run, () -> created() != null, 10000));
            JsonObject group = created();
            assertEquals("North ridge", group.get("description").getAsString());
            assertEquals(2, group.getAsJsonArray("members").size());
            long ends = utc().parse(group.get("expirationTime").getAsString()).getTime();
            assertTrue(group.toString(), Math.abs(ends - createdAt - 4 * 3600 * 1000L) < 120000);
            assertTrue(AppRun.describe(start), Screens.until(run, () -> AppRun.describe(start).contains("Storm Watch Ten"), 10000));

            // 15 minutes before its end the other group is announced ...
            assertTrue(AppRun.describe(start), Screens.until(run,
                    () -> AppRun.describe(start).contains("Night Shift Ten expires in"), endsAt - 15 * 60 * 1000L - System.currentTimeMillis() + 20000));
            // ... and at its end it is removed: the device's clock moves past it (by some minutes
            // more, as the host's clock has lagged behind the real one since the start).
            ShadowSystemClock.advanceBy(Duration.ofMillis(endsAt - System.currentTimeMillis() + 5 * 60 * 1000L));
            assertTrue(AppRun.describe(start), Screens.until(run, () -> AppRun.describe(start).contains("Night Shift Ten was removed"), 10000));
            Screens.showContacts(run, start, 1, "Operations");
            assertTrue(Screens.text(root, "Night Shift Ten") == null);
        } finally {
            JsonObject created = created();
            if (created != null) {
                Contacts.rest(Contacts.BOB_IMEI, "DELETE", "/groups/" + created.get("groupId").getAsString() + "/", null);
            }
            Contacts.rest(Contacts.BOB_IMEI, "DELETE", "/groups/" + ending + "/", null);
        }
    }

    /** The group alice created, as the server keeps it, or null. */
    private static JsonObject created() {
        try {
            JsonObject groups = Contacts.adhocGroups();
            for (String id : groups.keySet()) {
                if ("Storm Watch Ten".equals(groups.getAsJsonObject(id).get("displayName").getAsString())) {
                    return groups.getAsJsonObject(id);
                }
            }
            return null;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static SimpleDateFormat utc() {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utc;
    }
}
