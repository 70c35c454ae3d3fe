/*
 * Chooses dark mode from the account screen, then waits for a main screen whose configuration is
 * in night mode. It checks that the tabs background matches the night value of wb_bg_white and
 * differs from the day value.
 */
package com.vellerex.italk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** S1: dark mode chosen on the account screen: the main screen is made again in its night colours. */
@RunWith(RobolectricTestRunner.class)
public class DarkModeTest {

    @Test
    public void darkModeRedrawsTheMainScreenInNightColours() {
        AppRun run = Screens.signedIn();
        Screens.tap(run, Screens.openAccount(run).getView().findViewById(R.id.relativeLayoutDarkLightPart));
        Screens.tap(run, ShadowDialog.getLatestDialog().findViewById(R.id.radioButton_dark_mode));

        // Requires both a StartActivity_ and night bits in its configuration, so the screen shown
        // before the switch does not satisfy the wait.
        assertTrue(AppRun.describe(run.current()), Screens.until(run, 5000, () -> run.current() instanceof StartActivity_
                && (run.current().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES));
        int shown = ((ColorDrawable) run.current().findViewById(R.id.tabsContainer).getBackground()).getColor();
        assertEquals(run.current().getColor(R.color.wb_bg_white), shown);
        Configuration day = new Configuration(run.app.getResources().getConfiguration());
        // Clears only the night bits and sets NO, keeping the other uiMode bits, so the day
        // context differs from the current one in night mode alone.
        day.uiMode = Configuration.UI_MODE_NIGHT_NO | (day.uiMode & ~Configuration.UI_MODE_NIGHT_MASK);
        // The day colour differing from the shown one proves the night resource was used, not a
        // colour that is the same in both modes.
        assertNotEquals(run.app.createConfigurationContext(day).getColor(R.color.wb_bg_white), shown);
    }
}
