package com.vellerex.italk.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vellerex.italk.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.FarEnd;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.Collections;

/** V2: tapping a contact opens its session without asking for the floor; the group is then heard. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PreOpenedSessionTest {

    @Test
    public void tapOpensSession() {
        AppRun run = Voice.signedIn();
        Voice.tap(run.current(), "Operations");
        assertTrue(Voice.until(run, 5000, () -> AppRun.describe(run.current()).contains("PTT to | Operations")));
        run.settle(1000);

        // the session is up: bob's talk in the group (reported on each confirmed call of it)
        // reaches the home
        assertTrue(FarEnd.takeFloor("ops-ptt", "bob", "Bob Brown", false, 1));
        assertTrue(AppRun.describe(run.current()) + FarEnd.signals("ops-ptt"), Voice.until(run, 15000, () -> {
            FarEnd.activeSpeaker("ops-ptt", "bob", "Bob Brown", false);
            return Voice.text(run.current().getWindow().getDecorView(), "Bob Brown is talking") != null;
        }));
        assertEquals(Collections.emptyList(), FarEnd.signals("ops-ptt"));
    }
}
