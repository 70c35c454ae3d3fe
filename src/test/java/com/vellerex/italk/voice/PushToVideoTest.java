/*
 * Registers one back camera before alice signs in. She then opens the Field Video group and
 * switches its controls panel to video, and the local preview must show. A press on the PTT button
 * must give alice the field-ptv_vid floor with video, and release must free it. Bob then takes the
 * floor with video, and the video view must report remote PTV on and contain a SurfaceView.
 */
package com.vellerex.italk.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.view.SurfaceView;
import android.view.View;

import com.pelberen.sdk.models.PttState;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.gui.views.widgets.PttButton;
import com.vellerex.italk.gui.views.widgets.VideoPttView;
import com.vellerex.italk.gui.views.widgets.controlsPanelView.ControlButtonType;
import com.vellerex.italk.gui.views.widgets.controlsPanelView.ControlsPanelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.FarEnd;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;

/**
 * V4: push-to-video in the PTV group Field Video: the video mode shows the local camera, a press
 * sends video; bob's video then shows on the remote surface.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PushToVideoTest {

    @Test
    public void talkWithVideo() {
        // the phone's back camera, as Android lists it (camera2) and opens it (camera API)
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // Id "0" here matches index 0 given to ShadowCamera below, so the two camera APIs describe
        // the same single camera.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        AppRun run = Voice.signedIn();
        // Taken once; each find below walks it afresh, so views added after sign-in are still
        // found.
        View root = run.current().getWindow().getDecorView();
        Voice.showContacts(run, 1, "Field Video");
        Voice.click(run.current(), "Field Video");
        // The panel exists only once the group is open, so it is found again after this wait
        // rather than kept from it.
        assertTrue(Voice.until(run, 20000, () -> Voice.find(root, ControlsPanelView.class) != null));
        Voice.find(root, ControlsPanelView.class).getActionControlButton(ControlButtonType.VIDEO).performClick();
        VideoPttView video = Voice.find(root, VideoPttView.class);
        assertTrue(Voice.until(run, 5000, () -> video.getLocalPreviewTextureView().isShown()));

        // Searched from the root of the video view's window; find returns the first visible PTT
        // button there.
        PttButton ptt = Voice.find(video.getRootView(), PttButton.class);
        assertTrue(Voice.until(run, 20000, () -> !ptt.isDisabled()));
        Voice.touch(ptt, true);
        assertTrue("granted: " + ptt.getPttState(), Voice.until(run, 20000, () -> ptt.getPttState() == PttState.Active));
        assertEquals("alice", FarEnd.floorHolder("field-ptv_vid"));
        assertTrue(FarEnd.video("field-ptv_vid"));
        Voice.touch(ptt, false);
        assertTrue(Voice.until(run, 20000, () -> FarEnd.floorHolder("field-ptv_vid").isEmpty()));

        // With the floor free, bob takes it with video on (the true flag). The view must then
        // switch to the remote video and hold a SurfaceView.
        assertTrue(FarEnd.takeFloor("field-ptv_vid", "bob", "Bob Brown", true, 1));
        assertTrue(Voice.until(run, 20000, () -> video.getIsRemotePtvIsOn() && Voice.find(video, SurfaceView.class) != null));
    }
}
