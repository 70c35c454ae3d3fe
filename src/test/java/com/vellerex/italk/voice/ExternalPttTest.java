/*
 * Selects Operations and waits for the PTT button to be enabled before any key broadcast is sent.
 * The down broadcast must give alice the ops-ptt floor at the far end and turn the screen's PTT
 * button Active. The up broadcast must free the floor again.
 */
package com.vellerex.italk.voice;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.pelberen.sdk.models.PttState;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.gui.views.widgets.PttButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.FarEnd;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * V8: the device's external PTT key (its down and up broadcasts) talks to the selected group; the
 * screen shows the talk.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ExternalPttTest {

    @Test
    public void externalKeyTalks() {
        AppRun run = Voice.signedIn();
        Voice.tap(run.current(), "Operations");
        PttButton home = Voice.pttButton(run.current());
        assertTrue(Voice.until(run, 15000, () -> !home.isDisabled()));

        run.app.sendBroadcast(new Intent("android.intent.action.PTT.down"));
        assertTrue(Voice.until(run, 15000, () -> "alice".equals(FarEnd.floorHolder("ops-ptt"))));
        // The button is looked up again on each poll rather than reusing the one found before the
        // key.
        assertTrue(AppRun.describe(run.current()), Voice.until(run, 3000,
                () -> Voice.pttButton(run.current()).getPttState() == PttState.Active));

        run.app.sendBroadcast(new Intent("android.intent.action.PTT.up"));
        // A free floor is read as an empty holder string, so this check expects the far end to
        // return empty and not null.
        assertTrue(Voice.until(run, 5000, () -> FarEnd.floorHolder("ops-ptt").isEmpty()));
    }
}
