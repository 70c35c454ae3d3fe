package com.vellerex.italk.voice;

import static org.junit.Assert.assertEquals;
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
 * V6: two presses of the SOS key put alice in emergency: her presence says so and the PTT goes to
 * her emergency contact (the Operations group, so emergency traffic is the group's PTT).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class EmergencyTest {

    @Test
    public void sosKey() {
        AppRun run = Voice.signedIn();
        run.settle(1000);
        run.app.sendBroadcast(new Intent("android.intent.action.SOS_BUTTON"));
        run.settle(200);
        run.app.sendBroadcast(new Intent("android.intent.action.SOS_BUTTON"));
        assertTrue(Voice.until(run, 5000, () -> run.service().getLastPresence() != null && run.service().getLastPresence().isEmergency()));
        assertTrue(Voice.until(run, 5000, () -> AppRun.describe(run.current()).contains("PTT to | Operations")));

        PttButton ptt = Voice.pttButton(run.current());
        assertTrue(Voice.until(run, 15000, () -> !ptt.isDisabled()));
        Voice.touch(ptt, true);
        assertTrue("granted: " + ptt.getPttState(), Voice.until(run, 15000, () -> ptt.getPttState() == PttState.Active));
        assertEquals("alice", FarEnd.floorHolder("ops-ptt"));
        Voice.touch(ptt, false);

        // The server keeps this session's presence for minutes after the run ends: clear its
        // Emergency status (the operator's presence reset) so that later runs of alice don't
        // start in emergency.
        assertTrue(run.service().getContactsService().resetPresence("alice"));
        run.settle(1500);
    }
}
