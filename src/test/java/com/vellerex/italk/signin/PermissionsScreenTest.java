package com.vellerex.italk.signin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.PermissionsActivity_;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * L2: on a device that has not yet allowed what the app needs, the permissions screen lists it;
 * Allow asks Android, the user refuses, then allows in the system settings, and the app goes back
 * and signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionsScreenTest {

    @Test
    public void listsAsksAndGoesBack() {
        AppRun run = new AppRun().deviceOf("356938035643801");
        run.launch();
        PermissionsActivity_ screen = run.waitFor(PermissionsActivity_.class, 10000);
        assertNotNull(AppRun.describe(run.current()), screen);
        TextView listed = screen.findViewById(R.id.textViewPermissions);
        assertTrue(listed.getText().toString(), listed.getText().length() > 0);

        Screens.click(run, R.id.buttonAllow);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertNotNull(asked);
        int[] refused = new int[asked.requestedPermissions.length];
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        run.settle(500);

        // Then allowed in the system settings: the return comes back through onActivityResult.
        shadowOf(run.app).grantPermissions(asked.requestedPermissions);
        screen.onActivityResult(1, Activity.RESULT_OK, null);

        StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
        assertNotNull(AppRun.describe(run.current()), start);
    }
}
