/*
 * Stores the OTP_PCL login type before launch, so the first phone sign-in takes that path. Then
 * signs in as the REST log's user bob and checks that /pcl/Auth2User and /auth/login were both
 * called.
 */
package com.vellerex.italk.signin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import com.pelberen.sdk.models.LoginType;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * L4: sign-in by phone on a PCL environment: SendOTP, the code from the SMS, GetTokenByOTP,
 * Auth2User, then the operator's /login.
 */
@RunWith(RobolectricTestRunner.class)
public class PclPhoneSignInTest {

    @Test
    public void phoneThenSmsCodeSignsIn() throws Exception {
        AppRun run = new AppRun().grantPermissions();
        PreferenceManager.getDefaultSharedPreferences(run.app).edit()
                .putString(run.app.getString(R.string.key_pref_login_type), String.valueOf(LoginType.OTP_PCL.get())).commit();
        run.launch();
        // The trailing space makes the count match only /auth/login itself, not longer paths such
        // as /auth/loginByDevice.
        long logins = RestLog.count("/auth/login ");
        Screens.type(run, R.id.editTextCountyZipCode, "972");
        Screens.type(run, R.id.editTextPhoneNumber, "0500000002");
        Screens.click(run, R.id.buttonNext);
        assertNotNull(AppRun.describe(run.current()), Screens.waitForView(run, R.id.editTextPassword, 10000));

        // The code is the newest PCL code the REST log shows for user bob, taken as the last six
        // characters of that line.
        Screens.type(run, R.id.editTextPassword, RestLog.code("PCL", "bob"));
        StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
        assertNotNull(AppRun.describe(run.current()), start);
        assertTrue(RestLog.count("/pcl/Auth2User") > 0);
        assertTrue(RestLog.count("/auth/login ") > logins);
    }
}
