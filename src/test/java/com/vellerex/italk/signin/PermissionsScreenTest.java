package com.vellerex.italk.signin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
 * Allow asks Android, the user allows, and the app goes back and signs in.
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
        shadowOf(run.app).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);

        StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
        assertNotNull(AppRun.describe(run.current()), start);
    }
}
