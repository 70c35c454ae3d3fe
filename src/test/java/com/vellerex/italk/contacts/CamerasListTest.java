/*
 * Opens the app as alice, shows the contacts tab at index 3 until North Gate Camera is listed,
 * taps that entry and passes once a fragment with CameraCallFragment's tag is in the fragment
 * manager within ten seconds.
 */
package com.vellerex.italk.contacts;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.gui.activities.StartActivity_;
import com.vellerex.italk.gui.fragments.CameraCallFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C13: the devices tab lists the data file's camera; tapping it opens the camera's call screen. */
@RunWith(RobolectricTestRunner.class)
public class CamerasListTest {

    @Test
    public void devicesTabListsTheCameraAndOpensIt() throws Exception {
        AppRun run = new AppRun().grantPermissions().deviceOf(Contacts.ALICE_IMEI);
        run.launch();
        StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
        View root = start.getWindow().getDecorView();
        Screens.showContacts(run, start, 3, "North Gate Camera");

        // The tap goes to the clickable view holding the camera's name.
        Screens.clickable(Screens.text(root, "North Gate Camera")).performClick();
        // The screen description is the failure message, so a failed wait shows what was on
        // screen.
        assertTrue(AppRun.describe(start), Screens.until(run,
                () -> Screens.fragment(start.getSupportFragmentManager(), CameraCallFragment.TAG) != null, 10000));
        System.out.println("[screen] " + AppRun.describe(start));
    }
}
