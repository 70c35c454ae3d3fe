package com.vellerex.italk.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.helpers.WebAppInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * L5: without Play services the phone number goes to the verification web page; the page (its
 * part played here through the AndroidInterface bridge, on a thread of its own as a WebView does)
 * hands back the verification id and the code step opens. Checking the code goes to an address
 * that the code fixes outside this machine, so the run stops there.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagePhoneSignInTest {

    @Test
    public void pageVerifiesThePhoneThenTheCodeIsAsked() throws Exception {
        AppRun run = new AppRun().grantPermissions();
        run.launch();
        Screens.type(run, R.id.editTextCountyZipCode, "972");
        Screens.type(run, R.id.editTextPhoneNumber, "0500000003");
        Screens.click(run, R.id.buttonNext);

        WebView page = Screens.waitForView(run, R.id.webView, 5000);
        assertNotNull(AppRun.describe(run.current()), page);
        run.settle(200);
        assertEquals(run.service().getSettings().getOtpSettings().getRequestHttpOtpUrl(), shadowOf(page).getLastLoadedUrl());
        WebAppInterface bridge = (WebAppInterface) shadowOf(page).getJavascriptInterface("AndroidInterface");
        Thread script = new Thread(() -> bridge.onVerificationId("session-info-1"));
        script.start();
        script.join();

        assertNotNull(AppRun.describe(run.current()), Screens.waitForView(run, R.id.editTextPassword, 5000));
    }
}
