package com.vellerex.italk.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.widget.TextView;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.OtpActivity_;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * L6: sign-in by device. A device whose id the server takes as wrong data gets the device details
 * screen; once the device reports alice's IMEI, Next signs it in and the main screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSignInTest {

    @Test
    public void wrongDataShowsTheDeviceDetailsThenNextSignsIn() {
        AppRun run = new AppRun().grantPermissions().deviceOf(" ");
        run.launch();
        assertNotNull(AppRun.describe(run.current()), run.waitFor(OtpActivity_.class, 15000));
        TextView imei = Screens.waitForView(run, R.id.imeiTextView, 5000);
        assertNotNull(AppRun.describe(run.current()), imei);
        assertEquals("IMEI:  ", imei.getText().toString());

        Settings.Secure.putString(run.app.getContentResolver(), Settings.Secure.ANDROID_ID, "356938035643801");
        Screens.click(run, R.id.buttonNext);
        assertNotNull(AppRun.describe(run.current()), run.waitFor(StartActivity_.class, 20000));
        assertTrue(AppRun.describe(run.current()), Screens.mainScreenWithGroups(run));
    }
}
