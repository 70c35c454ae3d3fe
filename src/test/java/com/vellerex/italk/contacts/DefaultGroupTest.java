/*
 * Drives alice's app from the PTT home through the account screen and its preferences to the
 * default group picker, ticks Field Video there, and waits for the preferences row to show that
 * name as its value. Every click waits first, through Screens.until, for the view it needs,
 * because each screen is built asynchronously. The check for "None" before the pick shows that the
 * final value comes from this pick.
 */
package com.vellerex.italk.contacts;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C12: account, preferences, default group: picking Field Video shows it as the default group. */
@RunWith(RobolectricTestRunner.class)
public class DefaultGroupTest {

    @Test
    public void pickedDefaultGroupIsShown() throws Exception {
        // The IMEI picks which user's device the app signs in as, and permissions are granted up
        // front so no permission prompt holds up the start.
        AppRun run = new AppRun().grantPermissions().deviceOf(Contacts.ALICE_IMEI);
        run.launch();
        StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
        View root = start.getWindow().getDecorView();
        // "Operations" showing means the contacts have loaded, so the account screen is opened
        // from a settled home.
        assertTrue(Screens.until(run, () -> Screens.text(root, "Operations") != null, 10000));

        start.findViewById(R.id.accountImageFrameLayout).performClick();
        assertTrue(Screens.until(run, () -> start.findViewById(R.id.relativeLayoutPreferencesPart) != null, 5000));
        start.findViewById(R.id.relativeLayoutPreferencesPart).performClick();
        assertTrue(Screens.until(run, () -> start.findViewById(R.id.relativeLayoutDefaultGroup) != null, 5000));
        assertTrue(Screens.text(root, "None") != null);
        start.findViewById(R.id.relativeLayoutDefaultGroup).performClick();
        // AppRun.describe dumps the current screen as the failure message, so a timeout shows what
        // was on screen instead.
        assertTrue(AppRun.describe(start), Screens.until(run, () -> Screens.text(root, "Field Video") != null, 5000));
        System.out.println("[screen] " + AppRun.describe(start));

        // The label's clickable ancestor is the group's row, and its checkBox is clicked with the
        // pressed state set around the click, as a real touch would do.
        View box = Screens.clickable(Screens.text(root, "Field Video")).findViewById(R.id.checkBox);
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
        // The null check comes first because the value row exists only once the preferences screen
        // is back. contentEquals compares the CharSequence text as it is.
        assertTrue(AppRun.describe(start), Screens.until(run, () -> start.findViewById(R.id.textViewDefaultGroupValue) != null
                && "Field Video".contentEquals(((TextView) start.findViewById(R.id.textViewDefaultGroupValue)).getText()), 5000));
        System.out.println("[screen] " + AppRun.describe(start));
    }
}
