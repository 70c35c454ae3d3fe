/*
 * Records a voice message in the app under Robolectric and checks its upload, delivery and
 * display. Two shadows replace the media classes. Microphone notes when recording starts and, on
 * stop, writes a file of zero bytes sized by elapsed uptime at BYTES_PER_SECOND. MediaFramework
 * reports a duration computed back from that file's length, so the recorded length and the
 * reported duration agree. The test holds the microphone button for 2.5 s, waits for carol to get
 * a message from alice that carries an out-of-band URL, downloads it, requires at least two
 * seconds' worth of bytes, then checks that a player view appears.
 */
package com.vellerex.italk.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * H6: in her chat with Carol alice holds the microphone button, speaks and lets go; the voice
 * message is uploaded, shows as a player in the chat, and carol gets its address, which serves
 * the recording. (A chat no other test opens: Robolectric has no media framework of its own.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {VoiceMessageTest.Microphone.class, VoiceMessageTest.MediaFramework.class})
public class VoiceMessageTest {

    /** AMR-NB at 12.2 kbit/s, as the app records: 32 bytes every 20 ms. */
    static final int BYTES_PER_SECOND = 1600;

    /** The device's microphone: what it recorded is in the output file once the recorder stops. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Uptime in ms when recording began; stop measures the recording's length from it.
         */
        private long started;

        @Implementation
        @Override
        protected void start() {
            super.start();
            // Read from the same clock that stop reads, so the file size follows the device time
            // between the two calls.
            started = SystemClock.uptimeMillis();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                // Multiplying before dividing keeps sub-second precision: a 2500 ms hold gives
                // 2500 * 1600 / 1000 = 4000 bytes.
                out.write(new byte[(int) ((SystemClock.uptimeMillis() - started) * BYTES_PER_SECOND / 1000)]);
            } catch (IOException e) {
                // Wrapped as unchecked because the overridden stop declares no IOException.
                throw new UncheckedIOException(e);
            }
        }
    }

    /** The device's media framework: the length of a recording, read from its file. */
    @Implements(MediaMetadataRetriever.class)
    public static class MediaFramework extends ShadowMediaMetadataRetriever {
        private File file;

        @Implementation
        @Override
        protected void setDataSource(Context context, Uri uri) {
            // Only the URI's path is kept; the file is read only when metadata is asked for.
            file = new File(uri.getPath());
        }

        @Implementation
        @Override
        protected String extractMetadata(int keyCode) {
            // Only the duration key is answered; any other key, or no data source or a missing
            // file, yields null.
            if (keyCode != MediaMetadataRetriever.METADATA_KEY_DURATION || file == null || !file.exists()) {
                return null;
            }
            // The inverse of Microphone's sizing: 4000 bytes give 4000 * 1000 / 1600 = 2500 ms.
            return String.valueOf(file.length() * 1000 / BYTES_PER_SECOND);
        }
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, at (10, 10) within the view with meta state 0, so
        // the view's own touch handling sees a real press or release.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    @Test
    public void voiceMessageReachesTheRoom() throws Exception {
        XMPPTCPConnection carol = ChatUi.farSide("carol", "carol-pass-3");
        try {
            BlockingQueue<Message> received = new ArrayBlockingQueue<>(100);
            // Keeps only message stanzas from alice whose XML contains the jabber:x:oob namespace,
            // the ones that carry an out-of-band URL.
            carol.addAsyncStanzaListener(stanza -> received.add((Message) stanza), stanza -> stanza instanceof Message
                    && stanza.getFrom().toString().startsWith("alice@") && stanza.toXML(null).toString().contains("jabber:x:oob"));

            AppRun run = new AppRun().grantPermissions().deviceOf("356938035643801");
            run.launch();
            StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
            ChatUi.openUserChat(run, start, "Carol Cohen");
            View microphone = start.findViewById(R.id.imageViewAudio);
            // The button is touched only once it is both shown and enabled, waiting up to 20 s.
            assertTrue(AppRun.describe(start), ChatUi.until(run, 20000, () -> microphone.isShown() && microphone.isEnabled()));

            touch(microphone, MotionEvent.ACTION_DOWN);
            // A 2500 ms hold gives 4000 bytes through the shadow, above the 3200 that the download
            // check requires.
            run.settle(2500);
            touch(microphone, MotionEvent.ACTION_UP);

            Message got = received.poll(30, TimeUnit.SECONDS);
            assertNotNull(got);
            // The URL is taken from the first url element in the stanza's XML; [^<]+ stops at the
            // closing tag.
            Matcher url = Pattern.compile("<url>([^<]+)</url>").matcher(got.toXML(null).toString());
            assertTrue(got.toXML(null).toString(), url.find());
            try (InputStream in = new URL(url.group(1)).openStream()) {
                // At least 2 * 1600 = 3200 bytes, two seconds of audio, so an empty or cut-off
                // upload fails.
                assertTrue(in.readAllBytes().length >= 2 * BYTES_PER_SECOND);
            }
            assertTrue(AppRun.describe(start), ChatUi.until(run, 10000, () -> {
                View player = start.findViewById(R.id.audioPlayerView);
                return player != null && player.isShown();
            }));
        } finally {
            // Closed in finally so carol's session ends even on failure.
            carol.disconnect();
        }
    }
}
