/*
 * Launches as a device id that no user has and expects the phone sign-in. The OTP activity must
 * come first, within 15 seconds, which leaves time for the device lookup to fail. Its phone-number
 * field must then show within five more seconds.
 */
package com.vellerex.italk.signin;

import static org.junit.Assert.assertNotNull;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.OtpActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** L6's other failure: a device that no user has (404) falls back to the phone sign-in. */
@RunWith(RobolectricTestRunner.class)
public class UnregisteredDeviceTest {

    @Test
    public void unregisteredDeviceAsksForThePhoneNumber() {
        AppRun run = new AppRun().grantPermissions().deviceOf("356938035649999");
        run.launch();
        assertNotNull(AppRun.describe(run.current()), run.waitFor(OtpActivity_.class, 15000));
        assertNotNull(AppRun.describe(run.current()), Screens.waitForView(run, R.id.editTextPhoneNumber, 5000));
    }
}
