package com.vellerex.italk.signin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Properties;

/**
 * L11: the operator raises the minimum version while alice is signed in: the next version check
 * asks for the update and lets her put it off; "give me five minutes" closes it, and five minutes
 * later it is back with no way to put it off again.
 */
@RunWith(RobolectricTestRunner.class)
public class DelayedUpdateTest {

    private static final String VERSION = "/general/version/com.vellerex.italk";

    @Test
    public void giveMeFiveMinutes() throws Exception {
        AppRun run = new AppRun().grantPermissions().deviceOf("356938035643801");
        // The technician's shortest version check interval: one minute.
        PreferenceManager.getDefaultSharedPreferences(run.app).edit()
                .putString(run.app.getString(R.string.key_pref_application_version_interval), "1").commit();
        run.launch();
        assertNotNull(AppRun.describe(run.current()), run.waitFor(StartActivity_.class, 30000));
        // Signed in with the current version (100); now the minimum rises above it.
        setMinimum(101);
        try {
            String fiveMinutes = run.app.getString(R.string.binding_give_me_five_minutes);
            Dialog update = Screens.waitForDialog(run, fiveMinutes, 90000);
            assertNotNull(AppRun.describe(run.current()), update);
            update.findViewById(R.id.buttonGiveMeFiveMinutes).performClick();
            run.settle(200);
            assertFalse(update.isShowing());

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
            Dialog again = Screens.waitForDialog(run, run.app.getString(R.string.notification_mandatory_update_sub_header), 5000);
            assertNotNull(AppRun.describe(run.current()), again);
            assertFalse(Screens.texts(again.getWindow().getDecorView()).contains(fiveMinutes));
            assertTrue(run.current() instanceof StartActivity_);
        } finally {
            setMinimum(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(endpoints().getProperty("stub.data_file"))),
                    StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("version").get("minimumCode").getAsInt());
        }
    }

    /** The operator's new minimum version code, on the REST stand-in. */
    private static void setMinimum(int versionCode) throws IOException {
        HttpURLConnection put = (HttpURLConnection) new URL(endpoints().getProperty("pref_wss_url") + VERSION).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(("{\"minimumCode\": " + versionCode + "}").getBytes(StandardCharsets.UTF_8));
        }
        if (put.getResponseCode() != 200) {
            throw new IOException("minimum not set: " + put.getResponseCode());
        }
    }

    private static Properties endpoints() throws IOException {
        Properties endpoints = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/server/run/endpoints.properties")) {
            endpoints.load(in);
        }
        return endpoints;
    }
}
