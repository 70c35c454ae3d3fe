/*
 * Checks that switching GPS off makes the app send exactly one turn-on-location intent through
 * Play services. PlayLocationSettings counts the app's settings checks, and offers() counts the
 * intents that have left the app by their action. The first check, made with GPS on, must offer
 * nothing.
 */
package com.vellerex.italk.map;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** M8: when the user switches GPS off, the app has Play services offer to turn location on. */
@RunWith(RobolectricTestRunner.class)
public class LocationActivationTest {

    @Test
    public void gpsSwitchedOffOffersToTurnLocationOn() {
        AppRun run = new AppRun().grantPermissions().deviceOf(MapUi.ALICE_IMEI).playServices();
        PlayLocationSettings play = PlayLocationSettings.install(run);
        MapUi.deviceAt(run, 32.0853, 34.7812);
        run.launch();
        StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
        MapUi.map(run, start);
        // The map asks once at start; with GPS on, Play services shows nothing.
        assertTrue(MapUi.waitUntil(run, 10000, () -> play.checks.get() > 0));
        assertEquals(0, offers(run));

        LocationManager locations = (LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The app learns of the change through this broadcast.
        run.app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        assertTrue(MapUi.waitUntil(run, 10000, () -> offers(run) > 0));
        // After a further half second the count must still be exactly one, so a repeated offer
        // would fail the test.
        run.settle(500);
        assertEquals(1, offers(run));
        // The offer does not take the start activity out of the front.
        assertTrue(start == run.current());
    }

    /**
     * The count is cumulative: every intent that has left the app so far with the turn-on-location
     * action.
     */
    private static long offers(AppRun run) {
        return run.leftTheApp().stream().filter(intent -> PlayLocationSettings.TURN_ON_LOCATION.equals(intent.getAction())).count();
    }
}
