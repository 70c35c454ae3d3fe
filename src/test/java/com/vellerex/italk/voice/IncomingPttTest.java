package com.vellerex.italk.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelberen.sdk.models.PttState;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.gui.views.widgets.PttButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.FarEnd;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.Collections;
import java.util.List;

/**
 * V3: bob pushes to talk to alice; she sees him as the active speaker. Then (V1 to a user) she
 * answers him with the PTT button: press, granted, release.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class IncomingPttTest {

    @Test
    public void bobTalksAliceAnswers() {
        AppRun run = Voice.signedIn();
        assertTrue(FarEnd.call("bob", "Bob Brown", false, Collections.singletonMap("X-Ptt-Request", "PTT")) >= 0);
        assertTrue(Voice.until(run, 20000, () -> AppRun.describe(run.current()).contains("Bob Brown | is talking")));
        assertEquals("bob", FarEnd.floorHolder("bob"));

        assertTrue(FarEnd.release("bob"));
        assertTrue(Voice.until(run, 20000, () -> AppRun.describe(run.current()).contains("PTT to | Bob Brown")));

        // The button is judged (reply contact set, SIP registered) on the main thread after the
        // change that selects bob: the bar's text can come first.
        PttButton ptt = Voice.pttButton(run.current());
        assertTrue(AppRun.describe(run.current()), Voice.until(run, 20000, () -> !ptt.isDisabled()));
        Voice.touch(ptt, true);
        assertTrue("granted: " + ptt.getPttState(), Voice.until(run, 20000, () -> ptt.getPttState() == PttState.Active));
        assertEquals("alice", FarEnd.floorHolder("bob"));
        Voice.touch(ptt, false);
        assertTrue(Voice.until(run, 20000, () -> FarEnd.floorHolder("bob").isEmpty()));
        // asked (A), kept alive (0) while talking, released (#)
        List<String> signals = FarEnd.signals("bob");
        assertEquals("A", signals.get(0));
        assertEquals("#", signals.get(signals.size() - 1));
    }
}
