package com.vellerex.italk.settings;

import static org.junit.Assert.assertTrue;

import com.vellerex.italk.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * S7: the bottom notification bar of the home screen: the prompt, then the connectivity notice when
 * the device loses its network.
 */
@RunWith(RobolectricTestRunner.class)
public class BottomBarTest {

    @Test
    public void bottomBarShowsPromptAndConnectivity() {
        AppRun run = Screens.signedIn();
        assertTrue(Screens.until(run, 5000, () -> shows(run, "Select a contact")));

        Screens.network(run, false);
        assertTrue(AppRun.describe(run.current()), Screens.until(run, 6000, () -> shows(run, "No network. Trying to connect…")));
    }

    private static boolean shows(AppRun run, String text) {
        return AppRun.describe(run.current()).contains(text);
    }
}
