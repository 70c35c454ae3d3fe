/*
 * Runs the whole camera-to-chat path under Robolectric. The test registers a back camera with the
 * camera service, encodes a small green JPEG into the static field that the image shadow hands
 * out, and signs bob in on his own XMPP connection in the room. It then drives the app through
 * AppRun: it opens the chat, opens the camera screen, brings up its preview surface by hand and
 * taps the shutter. It passes the camera's result back to the chat screen, sends the picture with
 * a caption, and checks three things: that bob's message carries a URL, that the URL serves the
 * saved bytes, and that alice's screen shows the caption. The Sensor shadow only makes a frame
 * arrive, and the JpegPlane shadow decides what bytes the picture holds.
 */
package com.vellerex.italk.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.HighSpeedVideoConfiguration;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.widget.EditText;
import android.widget.TabHost;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.CameraActivity_;
import com.vellerex.italk.gui.activities.StartActivity_;
import com.vellerex.italk.gui.fragments.AttachmentPreviewFragment;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowTabHost;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * H4: in the Operations chat alice opens the camera, takes a picture with a short press, writes a
 * caption on its preview and sends it; bob, in the room, gets the caption with the picture's
 * address, which serves the camera's JPEG. The device gets a back camera as Android's framework
 * would register it; the camera's part below the framework (the frame the sensor writes into the
 * capture's target surface, and the JPEG plane the native image reader hands out) is played here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraPictureTest.Sensor.class, CameraPictureTest.JpegPlane.class, CameraPictureTest.SameTab.class})
public class CameraPictureTest {

    // Shared by the test and JpegPlane: it must be set before the camera takes a picture, and
    // every plane created after that wraps these same bytes.
    static byte[] jpeg;

    /** Android's TabHost leaves the tab alone when it is selected again (Robolectric's tells the listener). */
    @Implements(TabHost.class)
    public static class SameTab extends ShadowTabHost {
        @Implementation
        @Override
        protected void setCurrentTab(int index) {
            // Selecting the current tab again does nothing, so the tab-change listener is not
            // called a second time.
            if (index != getCurrentTab()) {
                super.setCurrentTab(index);
            }
        }

        @Implementation
        @Override
        protected void setCurrentTabByTag(String tag) {
            if (!tag.equals(getCurrentTabTag())) {
                super.setCurrentTabByTag(tag);
            }
        }
    }

    /** The camera HAL: a still capture writes one frame into each of the request's target surfaces. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class Sensor extends ShadowCameraCaptureSessionImpl {
        @Implementation
        @Override
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            // Each target surface gets one buffer posted from an empty canvas. That posted buffer
            // is what lets a consumer of the surface, such as an image reader, see a new image.
            for (Surface target : request.getTargets()) {
                Canvas canvas = target.lockCanvas(null);
                target.unlockCanvasAndPost(canvas);
            }
            // The callback and handler are never used, so no capture callbacks run; 1 is returned
            // as the capture's sequence id.
            return 1;
        }
    }

    /** The native image reader: a JPEG image has one plane holding the encoded bytes. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class JpegPlane extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        Object image;

        /**
         * The requested plane count, format and usage are ignored: every image gets exactly one
         * plane holding the JPEG bytes.
         */
        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int hardwareBufferFormat, long usage) throws Exception {
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            // SurfacePlane is an inner class, so its constructor takes the enclosing image first;
            // the two ints are row and pixel strides, both zero here.
            Constructor<?> plane = planeClass.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
            plane.setAccessible(true);
            Object planes = Array.newInstance(planeClass, 1);
            // ByteBuffer.wrap shares the jpeg array, so reading the plane gives exactly those
            // bytes.
            Array.set(planes, 0, plane.newInstance(image, 0, 0, ByteBuffer.wrap(jpeg)));
            return planes;
        }
    }

    /** A back camera with a flash whose streams (preview, recording and JPEG) are 640x480. */
    private static void addBackCamera() {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // Stream format codes as their names say: the implementation-defined format serves the
        // preview and recording surfaces, and the blob format serves JPEG.
        int implementationDefined = 0x22;
        int blob = 0x21;
        StreamConfiguration[] streams = {new StreamConfiguration(implementationDefined, 640, 480, false),
                new StreamConfiguration(blob, 640, 480, false)};
        StreamConfigurationDuration[] none = {};
        StreamConfiguration[] noStreams = {};
        // Every other configuration, duration and stall group is empty and no high-speed video is
        // offered, so only the two 640x480 streams are listed.
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(streams, none, none,
                noStreams, none, none, noStreams, none, none, noStreams, none, none, noStreams, none, none,
                new HighSpeedVideoConfiguration[0], null, false));
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // Registered under id "0", so the camera service lists this as its only camera.
        shadowOf(cameras).addCamera("0", characteristics);
    }

    private static void tap(android.view.View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a short press, delivered as touch events
        // so that the button's touch handling sees it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void pictureFromTheCameraReachesTheRoom() throws Exception {
        // The base-36 time suffix makes the caption unique to this run, so bob's filter matches
        // only this run's message.
        String caption = "Gate photo " + Long.toString(System.currentTimeMillis(), 36);
        Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GREEN);
        ByteArrayOutputStream encoded = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, encoded);
        // The picture the sensor gives, set before the camera is registered and compared byte for
        // byte later.
        jpeg = encoded.toByteArray();
        addBackCamera();

        XMPPTCPConnection bob = ChatUi.farSide("bob", "bob-pass-2");
        try {
            BlockingQueue<Message> received = new ArrayBlockingQueue<>(10);
            // The listener is added before joining and before alice sends anything, so the message
            // cannot arrive unheard; only Message stanzas whose body equals the caption are
            // queued.
            bob.addAsyncStanzaListener(stanza -> received.add((Message) stanza),
                    stanza -> stanza instanceof Message && caption.equals(((Message) stanza).getBody()));
            MultiUserChat room = MultiUserChatManager.getInstanceFor(bob)
                    .getMultiUserChat(JidCreate.entityBareFrom("ops-ptt@conference.chat.example"));
            // With no history requested, earlier room messages are not replayed to bob.
            room.join(room.getEnterConfigurationBuilder(Resourcepart.from("bob")).requestNoHistory().build());

            AppRun run = new AppRun().grantPermissions().deviceOf("356938035643801");
            run.launch();
            StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
            // Opens the Operations room's chat from the contact's popup menu.
            ChatUi.longPressAndPick(start, "Operations", R.id.textContact);
            assertTrue(AppRun.describe(start), ChatUi.until(run, 20000, () -> start.findViewById(R.id.messageEditText) != null));
            // The attach button is enabled only once the chat is ready, so clicking earlier could
            // do nothing.
            assertTrue(AppRun.describe(start), ChatUi.until(run, 20000, () -> start.findViewById(R.id.imageViewAttachFileButton).isEnabled()));

            start.findViewById(R.id.imageViewAttachFileButton).performClick();
            // Lets the attachment choices appear before the camera choice is clicked.
            run.settle(700);
            start.findViewById(R.id.frameLayoutAttachmentFromCamera).performClick();
            CameraActivity_ camera = run.waitFor(CameraActivity_.class, 5000);
            assertNotNull(AppRun.describe(run.current()), camera);
            // The texture view's surface comes up as the framework's first frame draw would bring it.
            TextureView preview = camera.findViewById(R.id.autoFitTextureView);
            SurfaceTexture texture = new SurfaceTexture(0);
            preview.setSurfaceTexture(texture);
            preview.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, 480, 640);
            // Gives the camera screen time to open the camera and set up its session on the new
            // surface.
            run.settle(1000);

            tap(camera.findViewById(R.id.cameraRecordButton));
            // Android hands the result to the caller before it resumes it: wait without letting
            // the host switch screens.
            for (int i = 0; i < 100 && !camera.isFinishing(); i++) {
                Thread.sleep(100);
            }
            assertTrue(camera.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
            // The camera screen saved the JPEG the sensor gave.
            java.nio.file.Path saved = java.nio.file.Paths.get(shadowOf(camera).getResultIntent().getStringExtra("previewFilePath"));
            // The camera screen must save the plane's bytes unchanged.
            assertArrayEquals(jpeg, java.nio.file.Files.readAllBytes(saved));
            // AppRun does not pass results between activities, so the camera's result goes to the
            // chat screen by hand, with the camera's own intent as the request.
            shadowOf(start).receiveResult(camera.getIntent(), shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
            run.settle(500);
            assertTrue(AppRun.describe(start), ChatUi.until(run, 5000, () -> ChatUi.find(start, AttachmentPreviewFragment.class) != null));
            AttachmentPreviewFragment attachment = ChatUi.find(start, AttachmentPreviewFragment.class);
            ((EditText) attachment.getView().findViewById(R.id.messageEditText)).setText(caption);
            attachment.getView().findViewById(R.id.frameLayoutSendPart).performClick();
            run.settle(500);

            // Returns null if no matching message arrives within 30 s, which the next line
            // reports.
            Message got = received.poll(30, TimeUnit.SECONDS);
            assertNotNull(got);
            // Takes the first url element from the message's XML.
            Matcher url = Pattern.compile("<url>([^<]+)</url>").matcher(got.toXML(null).toString());
            assertTrue(got.toXML(null).toString(), url.find());
            // Downloads the picture from the URL bob got; it must equal the file the camera saved.
            try (InputStream in = new URL(url.group(1)).openStream()) {
                assertArrayEquals(java.nio.file.Files.readAllBytes(saved), in.readAllBytes());
            }
            // Alice's own chat must show the sent caption.
            assertTrue(AppRun.describe(start), ChatUi.until(run, 10000, () -> ChatUi.shows(start, caption)));
        } finally {
            // In finally, so bob's connection closes even when an assertion fails.
            bob.disconnect();
        }
    }
}
