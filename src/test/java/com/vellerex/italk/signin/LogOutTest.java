/*
 * Signs in a known device and logs out through the account screen's confirm dialog. Then checks
 * that the sign-in screen returns and that the REST log gained a /auth/logoutDevice line.
 */
package com.vellerex.italk.signin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.OtpActivity_;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** L10: log out from the account screen: the server is told and the sign-in screen comes back. */
@RunWith(RobolectricTestRunner.class)
public class LogOutTest {

    @Test
    public void logOutFromTheAccountScreen() throws Exception {
        AppRun run = new AppRun().grantPermissions().deviceOf("356938035643801");
        run.launch();
        assertNotNull(AppRun.describe(run.current()), run.waitFor(StartActivity_.class, 20000));
        // The count is taken before logging out, because the log may already hold such lines.
        long logoutsBefore = RestLog.count("/auth/logoutDevice");
        Screens.click(run, R.id.accountImageFrameLayout);
        Screens.click(run, R.id.relativeLayoutLogOut);
        Dialog confirm = Screens.waitForDialog(run, run.app.getString(R.string.sign_out_message), 5000);
        assertNotNull(confirm);
        Screens.press(run, confirm, AlertDialog.BUTTON_NEGATIVE);

        assertNotNull(AppRun.describe(run.current()), run.waitFor(OtpActivity_.class, 15000));
        // The request can be logged after the screen changes, so the count is polled up to 20
        // times at 250 ms, about five seconds, before the final check.
        for (int i = 0; i < 20 && RestLog.count("/auth/logoutDevice") == logoutsBefore; i++) {
            run.settle(250);
        }
        assertTrue(RestLog.count("/auth/logoutDevice") > logoutsBefore);
    }
}
