package com.vellerex.italk.signin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * L11: a version older than the latest (still above the minimum) signs in and is offered the
 * update; "remind me later" closes the offer.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendedUpdateTest {

    @Test
    public void newerVersionIsOffered() {
        AppRun run = new AppRun().grantPermissions().deviceOf("356938035643801");
        OldVersion.install(run, 95);
        run.launch();
        assertNotNull(AppRun.describe(run.current()), run.waitFor(StartActivity_.class, 20000));
        Dialog offer = Screens.waitForDialog(run, run.app.getString(R.string.new_version_available), 10000);
        assertNotNull(offer);
        offer.findViewById(R.id.buttonRemindLater).performClick();
        run.settle(200);
        assertFalse(offer.isShowing());
    }
}
