/*
 * Creates a 4-hour ad-hoc group owned by bob through the server's REST side. Alice then extends it
 * from the group's talk screen and deletes it there. After each step the test polls the server
 * through ends(), which fetches the group list on every call, and it polls the screen for the
 * drawer's message. The finally block deletes the group as bob if the server still has it, so a
 * failure midway doesn't leave the group behind for later runs.
 */
package com.vellerex.italk.contacts;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * C11: bob's 4-hour ad-hoc group with alice; alice extends it to 24 hours from its talk screen,
 * then deletes it there; the server has the new end, then no group, and the drawer tells both.
 */
@RunWith(RobolectricTestRunner.class)
public class ExtendDeleteGroupTest {

    @Test
    public void extendThenDeleteAnAdhocGroup() throws Exception {
        // 4 * 3600 = 14,400 seconds, a 4-hour lifetime.
        String groupId = Contacts.adhocGroupOfBob("Convoy Eleven", 4 * 3600);
        try {
            AppRun run = new AppRun().grantPermissions().deviceOf(Contacts.ALICE_IMEI);
            run.launch();
            StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
            View root = start.getWindow().getDecorView();
            // Tab 1 of the address book holds the groups.
            Screens.openTalk(run, start, 1, "Convoy Eleven");

            start.findViewById(R.id.textViewEditGroup).performClick();
            Dialog extend = ShadowDialog.getLatestDialog();
            ((Spinner) extend.findViewById(R.id.spinnerExpiredTime)).setSelection(3);
            // Spinner entry 3 must be a choice ending more than 23 hours from now, since that is
            // what the check below waits for.
            extend.findViewById(R.id.buttonOK).performClick();
            // A fixed-width, largest-unit-first UTC layout makes plain string order match time
            // order. This lets compareTo on the server's expirationTime work, provided the server
            // writes it the same way.
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            // 23 * 3600 * 1000 = 82,800,000 ms. The threshold sits an hour below 24 to allow for
            // the time since OK was pressed, yet far above the old 4-hour end.
            String in23Hours = utc.format(new Date(System.currentTimeMillis() + 23 * 3600 * 1000L));
            assertTrue(Screens.until(run, () -> ends(groupId).compareTo(in23Hours) > 0, 20000));
            assertTrue(AppRun.describe(start), Screens.until(run, () -> AppRun.describe(start).contains("Convoy Eleven was updated and ends at"), 10000));

            start.findViewById(R.id.textViewEditGroup).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            run.settle(300);
            ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
            // ends returns null only when the server no longer lists the group.
            assertTrue(Screens.until(run, () -> ends(groupId) == null, 20000));
            assertTrue(AppRun.describe(start), Screens.until(run, () -> AppRun.describe(start).contains("Convoy Eleven was removed"), 10000));
            // Waiting for "Operations" makes sure the groups list is rendered before the check
            // that the deleted group is absent.
            Screens.showContacts(run, start, 1, "Operations");
            assertTrue(AppRun.describe(start), Screens.until(run, () -> Screens.text(root, "Convoy Eleven") == null, 20000));
        } finally {
            // The DELETE is sent only while the group still exists, so a passing run sends none.
            if (ends(groupId) != null) {
                Contacts.rest(Contacts.BOB_IMEI, "DELETE", "/groups/" + groupId + "/", null);
            }
        }
    }

    /** The group's end as the server keeps it, "" for none, or null when there is no such group. */
    private static String ends(String groupId) {
        // There are three outcomes: null when the group is absent, "" when it has no
        // expirationTime or a JSON null there, otherwise the stored string. IOException is wrapped
        // as unchecked so this method can be called from the lambdas given to Screens.until.
        try {
            com.google.gson.JsonObject groups = Contacts.adhocGroups();
            if (!groups.has(groupId)) {
                return null;
            }
            com.google.gson.JsonElement ends = groups.getAsJsonObject(groupId).get("expirationTime");
            return ends == null || ends.isJsonNull() ? "" : ends.getAsString();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
