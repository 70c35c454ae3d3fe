/*
 * Signs in a known device, opens the account screen and taps exit, then checks that no activity of
 * the app is left on top.
 */
package com.vellerex.italk.signin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** L10: exit from the account screen closes every screen of the app. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Test
    public void exitFromTheAccountScreen() {
        AppRun run = new AppRun().grantPermissions().deviceOf("356938035643801");
        run.launch();
        assertNotNull(AppRun.describe(run.current()), run.waitFor(StartActivity_.class, 20000));
        Screens.click(run, R.id.accountImageFrameLayout);
        Screens.click(run, R.id.relativeLayoutExit);
        // After a 1000 ms settle, the exit must have finished every screen, so run.current() is
        // expected to be null.
        run.settle(1000);
        assertNull(AppRun.describe(run.current()), run.current());
    }
}
