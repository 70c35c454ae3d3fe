package com.vellerex.italk.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.fragments.AccountDetailsFragment;
import com.vellerex.italk.gui.fragments.settings.NotificationsSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

/**
 * S9: with the spoken alerts on, a lost network and a low battery are spoken. (Network back is not
 * run here: the reconnect reloads the organisation profile, whose recreate of the home screen
 * fails under the host's paused Choreographer.)
 */
@RunWith(RobolectricTestRunner.class)
public class SpokenAlertsTest {

    @Test
    public void networkAndLowBatteryAreSpoken() {
        AppRun run = Screens.signedIn();
        AccountDetailsFragment account = Screens.openAccount(run);
        Screens.tap(run, account.getView().findViewById(R.id.relativeLayoutNotificationsPart));
        View page = Screens.waitFragment(run, NotificationsSettingsFragment.class, 3000).getView();
        for (int id : new int[] {R.id.switchNetworkVoiceIndication, R.id.switchBatteryIndication}) {
            if (!((SwitchCompat) page.findViewById(id)).isChecked()) {
                Screens.tap(run, page.findViewById(id));
            }
        }

        battery(run, 20);
        battery(run, 14);
        assertTrue(Screens.until(run, 3000, () -> spoken().contains("Battery low, 14 percent")));
        // Only crossing the threshold speaks: a further drop says nothing.
        battery(run, 13);
        assertFalse(spoken().contains("Battery low, 13 percent"));

        Screens.network(run, false);
        assertTrue(Screens.until(run, 6000, () -> spoken().contains("You are Offline")));
    }

    private static void battery(AppRun run, int level) {
        run.app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
        run.settle(200);
    }

    private static List<String> spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }
}
