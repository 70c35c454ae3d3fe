package com.vellerex.italk.signin;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.OtpActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** L1: a cold start on a new install (nobody signed in) routes from the splash to the phone screen. */
@RunWith(RobolectricTestRunner.class)
public class ColdStartTest {

    @Test
    public void newInstallRoutesToThePhoneScreen() {
        AppRun run = new AppRun().grantPermissions();
        run.launch();
        OtpActivity_ otp = run.waitFor(OtpActivity_.class, 15000);
        assertTrue(AppRun.describe(run.current()), otp != null);
        run.settle(300);
        View phone = otp.findViewById(R.id.editTextPhoneNumber);
        assertTrue(AppRun.describe(otp), phone != null && phone.isShown());
    }
}
