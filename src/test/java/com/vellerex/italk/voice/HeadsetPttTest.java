/*
 * Makes alice talk to the Operations group through two headset paths, and checks each one at the
 * far end through the ops-ptt floor holder: alice holds it after a start and it is empty after a
 * stop. The wired button toggles, so the same down-and-up click is sent once to start and once to
 * stop. The Bluetooth key instead sends one broadcast with the pressed value 1 and one with 0.
 * Every wait allows 20 seconds.
 */
package com.vellerex.italk.voice;

import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAssignedNumbers;
import android.bluetooth.BluetoothHeadset;
import android.content.Intent;
import android.view.KeyEvent;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.gui.views.widgets.PttButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.FarEnd;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * V8: the wired headset's button (a click starts talking to the selected group, the next click
 * stops) and a Bluetooth PTT headset's TALK key (down talks, up stops).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HeadsetPttTest {

    @Test
    public void headsetButtonsTalk() {
        AppRun run = Voice.signedIn();
        Voice.tap(run.current(), "Operations");
        PttButton home = Voice.pttButton(run.current());
        assertTrue(Voice.until(run, 20000, () -> !home.isDisabled()));

        click(run);
        assertTrue(Voice.until(run, 20000, () -> "alice".equals(FarEnd.floorHolder("ops-ptt"))));
        click(run);
        assertTrue(Voice.until(run, 20000, () -> FarEnd.floorHolder("ops-ptt").isEmpty()));

        run.app.sendBroadcast(talk(1));
        assertTrue(Voice.until(run, 20000, () -> "alice".equals(FarEnd.floorHolder("ops-ptt"))));
        run.app.sendBroadcast(talk(0));
        assertTrue(Voice.until(run, 20000, () -> FarEnd.floorHolder("ops-ptt").isEmpty()));
    }

    /**
     * One full press of the hook key, down and then up, through the activity's root view. The 500
     * ms settle lets the app act on it before the floor is checked, so each call is one toggle.
     */
    private static void click(AppRun run) {
        Voice.key(run.current(), KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_DOWN);
        Voice.key(run.current(), KeyEvent.KEYCODE_HEADSETHOOK, KeyEvent.ACTION_UP);
        run.settle(500);
    }

    /** The Bluetooth stack's broadcast of a headset's vendor AT command (+XEVENT=TALK,pressed). */
    private static Intent talk(int pressed) {
        // The category carries a vendor's Bluetooth company id. The arguments array holds the
        // event name and the pressed value, in the order the vendor event broadcast delivers them.
        return new Intent(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT)
                .addCategory(BluetoothHeadset.VENDOR_SPECIFIC_HEADSET_EVENT_COMPANY_ID_CATEGORY + "." + BluetoothAssignedNumbers.PLANTRONICS)
                .putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD, "+XEVENT")
                .putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_CMD_TYPE, BluetoothHeadset.AT_CMD_TYPE_SET)
                .putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS, new Object[]{"TALK", pressed});
    }
}
