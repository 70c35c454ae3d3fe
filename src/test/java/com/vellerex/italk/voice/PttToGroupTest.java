/*
 * Runs one floor request to the Operations group from the PTT home, then a second one that meets a
 * busy floor. The first press reads Pending at once and turns Active when the far end grants alice
 * the floor. Release returns the button to None and frees ops-ptt. With bob holding the floor, a
 * second press must be reported as Busy on the event bus and show the notification banner. It must
 * also leave the button at None with bob still holding the floor.
 */
package com.vellerex.italk.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.pelberen.sdk.models.PttState;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.widgets.PttButton;

import org.junit.Test;

import java.util.Arrays;

import org.junit.runner.RunWith;
import org.pjsip.pjsua2.FarEnd;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** V1: push-to-talk to a group from the PTT home: press, granted, release; busy. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PttToGroupTest {

    @Test
    public void pressTalkRelease() {
        AppRun run = Voice.signedIn();
        Voice.tap(run.current(), "Operations");
        PttButton ptt = Voice.pttButton(run.current());
        assertTrue(Voice.until(run, 15000, () -> !ptt.isDisabled()));

        Voice.touch(ptt, true);
        // Checked right after the touch with no settling, so the press itself must set Pending.
        assertEquals(PttState.Pending, ptt.getPttState());
        assertTrue("granted: " + ptt.getPttState(), Voice.until(run, 15000, () -> ptt.getPttState() == PttState.Active));
        assertEquals("alice", FarEnd.floorHolder("ops-ptt"));

        Voice.touch(ptt, false);
        assertTrue(Voice.until(run, 5000, () -> FarEnd.floorHolder("ops-ptt").isEmpty()));
        assertEquals(PttState.None, ptt.getPttState());

        // bob talks: a press now finds the floor busy; the button shows it and lets go
        assertTrue(FarEnd.takeFloor("ops-ptt", "bob", "Bob Brown", false, 1));
        run.settle(500);
        // Created before the press, so the Busy event that the press causes is recorded as
        // "ops-ptt:Busy".
        Voice.PttStates states = new Voice.PttStates();
        Voice.touch(ptt, true);
        assertTrue(states.seen.toString(), Voice.until(run, 5000, () -> states.seen.contains("ops-ptt:Busy")));
        // The busy banner shows its coloured background.
        View indicatorBackground = run.current().findViewById(R.id.notificationIndicatorBg);
        assertTrue(Voice.until(run, 2000, () -> indicatorBackground.getVisibility() == View.VISIBLE));
        run.settle(300);
        assertEquals(PttState.None, ptt.getPttState());
        assertEquals("bob", FarEnd.floorHolder("ops-ptt"));
        // The far end saw exactly these three signals: alice's request and release, then the
        // refused second request. So no other signal came between them.
        assertEquals(Arrays.asList("A", "#", "A"), FarEnd.signals("ops-ptt"));
    }
}
