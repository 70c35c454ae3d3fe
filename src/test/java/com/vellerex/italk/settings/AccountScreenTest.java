/*
 * Signs in and opens the account screen, then checks the displayed name and presence. It chooses
 * light mode and checks both the night mode and the stored preference. It opens help, privacy and
 * back, then signs out and waits for the sign-in screen and the server's logout call. Each step
 * finds its fragment again before tapping.
 */
package com.vellerex.italk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.OtpActivity_;
import com.vellerex.italk.gui.fragments.AccountDetailsFragment;
import com.vellerex.italk.gui.fragments.PDFDialogFragment;
import com.vellerex.italk.gui.fragments.settings.LegalAspectSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

/** S1: the account screen opened from the home screen's account image. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreenTest {

    @Test
    public void accountScreenShowsTheUserAndItsEntriesWork() throws Exception {
        AppRun run = Screens.signedIn();
        AccountDetailsFragment account = Screens.openAccount(run);
        View page = account.getView();
        // Signed in by device: the name on the name line; the id line carries an OTP phone number only.
        assertEquals("Alice Adams", ((TextView) page.findViewById(R.id.textViewContactDisplayName)).getText().toString());
        assertEquals("Online", ((TextView) page.findViewById(R.id.textViewUserPresence)).getText().toString());

        Screens.tap(run, page.findViewById(R.id.relativeLayoutDarkLightPart));
        // Light (the host's look already, so no activity is recreated): applied and kept.
        Screens.tap(run, ShadowDialog.getLatestDialog().findViewById(R.id.radioButton_light_mode));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // Light mode is stored as the string "2" under the display mode key.
        assertEquals("2", run.app.getSharedPreferences(run.app.getString(R.string.DisplayAppSharedPreferencesFileKey), 0)
                .getString(run.app.getString(R.string.key_pref_display_mode), null));

        // Looked up again after the dialog instead of reusing the earlier reference, so the taps
        // act on the fragment currently shown.
        account = Screens.waitFragment(run, AccountDetailsFragment.class, 3000);
        Screens.tap(run, account.getView().findViewById(R.id.relativeLayoutHelpPart));
        assertNotNull(Screens.waitFragment(run, PDFDialogFragment.class, 3000));
        // Dismissed and given time to settle so that the next tap reaches the account page, not
        // the dialog.
        ShadowDialog.getLatestDialog().dismiss();
        run.settle(300);

        Screens.tap(run, account.getView().findViewById(R.id.relativeLayoutPrivacyPart));
        LegalAspectSettingsFragment privacy = Screens.waitFragment(run, LegalAspectSettingsFragment.class, 3000);
        assertTrue(AppRun.describe(run.current()).contains(run.app.getString(R.string.privacy_and_terms)));
        // Going back from privacy should return to the account page, which the following wait
        // confirms.
        Screens.toolbarBack(run, privacy);
        account = Screens.waitFragment(run, AccountDetailsFragment.class, 3000);

        Screens.tap(run, account.getView().findViewById(R.id.relativeLayoutLogOut));
        AlertDialog signOut = (AlertDialog) ShadowDialog.getLatestDialog();
        // Here the negative button is the one that signs out, as the waits below show.
        Screens.tap(run, signOut.getButton(DialogInterface.BUTTON_NEGATIVE));
        // Signed out: the splash routes to the sign-in screens, and the server heard of it.
        assertTrue(Screens.until(run, 10000, () -> run.current() instanceof OtpActivity_));
        // The log is re-read on each poll, so the check passes once the server has written the
        // call.
        assertTrue(Screens.until(run, 5000, () -> restLog().contains("logoutDevice")));
    }

    /**
     * The path is relative to the test's working directory. Any read failure, such as a log not
     * yet created, yields an empty string, so a polling check keeps waiting instead of throwing.
     */
    private static String restLog() {
        try {
            return new String(Files.readAllBytes(Paths.get("stubs/server/run/rest.log")));
        } catch (Exception e) {
            return "";
        }
    }
}
