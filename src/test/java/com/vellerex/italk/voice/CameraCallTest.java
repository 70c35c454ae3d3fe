/*
 * Signs in as alice, opens the contacts tab at index 3 and clicks the camera's entry. It then
 * waits until the far end reports video with cam1 and the remote surface is shown. The end-call
 * button must stop the video at the far end and then hide the surface. The start activity is kept
 * in a local, so the later lookups use that screen and not whatever run.current() returns later.
 */
package com.vellerex.italk.voice;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.FarEnd;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** V5: from the devices tab alice watches camera cam1 (a video call to it) and ends the call. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CameraCallTest {

    @Test
    public void watchAndEnd() {
        AppRun run = Voice.signedIn();
        Activity start = run.current();
        Voice.showContacts(run, 3, "North Gate Camera");
        Voice.click(start, "North Gate Camera");

        assertTrue(AppRun.describe(start), Voice.until(run, 20000, () -> FarEnd.video("cam1")));
        View video = start.findViewById(R.id.surfaceViewRemote);
        assertTrue(video.isShown());

        start.findViewById(R.id.buttonEndCall).performClick();
        assertTrue(Voice.until(run, 20000, () -> !FarEnd.video("cam1")));
        assertTrue(Voice.until(run, 5000, () -> !video.isShown()));
    }
}
