package com.vellerex.italk.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.google.gson.JsonParser;
import com.pelberen.sdk.common.SettingsProvider_;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;
import com.vellerex.italk.gui.views.helpers.WebAppInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * L5: without Play services the phone number goes to the verification web page; the page (its
 * part played here through the AndroidInterface bridge, on a thread of its own as a WebView does)
 * first reports an error, which closes it; then it has the code sent and hands back the session.
 * A wrong code is refused, the code from the log signs carol in.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagePhoneSignInTest {

    @Test
    public void pageVerifiesThePhoneThenTheCodeSignsIn() throws Exception {
        AppRun run = new AppRun().grantPermissions();
        run.launch();
        WebAppInterface failing = openPage(run);
        page(() -> failing.onError("auth/captcha-check-failed"));
        assertNotNull(AppRun.describe(run.current()), Screens.waitForView(run, R.id.editTextPhoneNumber, 5000));

        WebAppInterface bridge = openPage(run);
        String sessionInfo = sendVerificationCode("+972500000003");
        page(() -> bridge.onVerificationId(sessionInfo));
        assertNotNull(AppRun.describe(run.current()), Screens.waitForView(run, R.id.editTextPassword, 5000));

        String code = RestLog.code("web page", "carol");
        Screens.type(run, R.id.editTextPassword, code.equals("000000") ? "111111" : "000000");
        Dialog wrong = Screens.waitForDialog(run, run.app.getString(R.string.wrong_verification_code), 10000);
        assertNotNull(AppRun.describe(run.current()), wrong);
        Screens.press(run, wrong, DialogInterface.BUTTON_POSITIVE);

        Screens.type(run, R.id.editTextPassword, code);
        assertNotNull(AppRun.describe(run.current()), run.waitFor(StartActivity_.class, 20000));
        assertEquals("carol", SettingsProvider_.getInstance_(run.app).getAccountSettings().getUserName());
    }

    /** Carol's number on the phone screen and Next: the verification page opens; its bridge. */
    private static WebAppInterface openPage(AppRun run) {
        Screens.type(run, R.id.editTextCountyZipCode, "972");
        Screens.type(run, R.id.editTextPhoneNumber, "0500000003");
        Screens.click(run, R.id.buttonNext);
        WebView page = Screens.waitForView(run, R.id.webView, 5000);
        assertNotNull(AppRun.describe(run.current()), page);
        run.settle(200);
        assertEquals(run.service().getSettings().getOtpSettings().getRequestHttpOtpUrl(), shadowOf(page).getLastLoadedUrl());
        return (WebAppInterface) shadowOf(page).getJavascriptInterface("AndroidInterface");
    }

    /** The page's script runs on a thread of its own. */
    private static void page(Runnable script) throws InterruptedException {
        Thread thread = new Thread(script);
        thread.start();
        thread.join();
    }

    /** What the page's script asks of the phone verification service: the code is sent, a session comes back. */
    private static String sendVerificationCode(String phoneNumber) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "https://www.googleapis.com/identitytoolkit/v3/relyingparty/sendVerificationCode").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"phoneNumber\":\"" + phoneNumber + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().get("sessionInfo").getAsString();
        }
    }
}
