package com.vellerex.italk.signin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * L11: a version below the minimum: the server refuses the sign-in (426) and the app asks for the
 * update, with no way to put it off before signing in; "why get it?" shows the reasons.
 */
@RunWith(RobolectricTestRunner.class)
public class MandatoryUpdateTest {

    @Test
    public void tooOldVersionMustUpdate() throws Exception {
        AppRun run = new AppRun().grantPermissions().deviceOf("356938035643801");
        OldVersion.install(run, 80);
        long refused = RestLog.count("/auth/loginByDevice -> 426");
        run.launch();
        Dialog update = Screens.waitForDialog(run, run.app.getString(R.string.notification_mandatory_update_header), 15000);
        assertNotNull(AppRun.describe(run.current()), update);
        assertTrue(RestLog.count("/auth/loginByDevice -> 426") > refused);
        assertFalse(Screens.texts(update.getWindow().getDecorView()).contains(run.app.getString(R.string.binding_give_me_five_minutes)));

        update.findViewById(R.id.textViewWhyGetIt).performClick();
        Dialog reasons = Screens.waitForDialog(run, run.app.getString(R.string.layout_update_reason_title), 2000);
        assertNotNull(reasons);
        reasons.findViewById(R.id.imageViewArrowBack).performClick();
        run.settle(200);
        assertFalse(reasons.isShowing());
        assertTrue(update.isShowing());
    }
}
