/*
 * Walks from the account screen through the hidden app settings entry to the language list, picks
 * French and leaves with the back button. It then checks that the rebuilt home screen shows French
 * text and not the English prompt. The expected strings come from the app's own resources under a
 * French configuration, so the test holds no hard-coded translations.
 */
package com.vellerex.italk.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;
import com.vellerex.italk.gui.fragments.settings.GeneralSettingsFragment;
import com.vellerex.italk.gui.fragments.settings.MainSettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/** S11: French chosen in the app settings: leaving them, the main screen is made again in French. */
@RunWith(RobolectricTestRunner.class)
public class LanguageChangeTest {

    @Test
    public void frenchChosenShowsTheScreenInFrench() {
        AppRun run = Screens.signedIn();
        View page = Screens.openAccount(run).getView();
        // Opens the app settings entry, which stays hidden on the account page until unlocked.
        Screens.unlockAppSettings(run, page);
        Screens.tap(run, page.findViewById(R.id.relativeLayoutAppSettingsPart));
        Screens.waitFragment(run, MainSettingFragment.class, 3000).findPreference(run.app.getString(R.string.key_setting_header_general)).performClick();
        run.settle(300);
        ListPreference language = Screens.waitFragment(run, GeneralSettingsFragment.class, 3000).findPreference(run.app.getString(R.string.key_pref_language));
        language.performClick();
        run.settle(300);
        // The list preference's choices show in an AlertDialog, and the latest dialog is taken as
        // that list.
        Screens.choose(run, (AlertDialog) ShadowDialog.getLatestDialog(), "French");
        Screens.tap(run, run.current().findViewById(R.id.BackButton));

        // Leaving the settings applies them: the main screen is made again, in French.
        Configuration french = new Configuration(run.app.getResources().getConfiguration());
        french.setLocale(Locale.FRANCE);
        // createConfigurationContext resolves the strings for the copied French configuration
        // without changing the app's own configuration.
        String selectContact = run.app.createConfigurationContext(french).getString(R.string.select_contact);
        String swipeUp = run.app.createConfigurationContext(french).getString(R.string.layout_swipe_up_to_lock);
        // Waits up to five seconds for both the home activity and the French prompt, since the
        // screen is rebuilt after the settings close.
        assertTrue(AppRun.describe(run.current()), Screens.until(run, 5000, () -> run.current() instanceof StartActivity_
                && AppRun.describe(run.current()).contains(selectContact)));
        assertTrue(AppRun.describe(run.current()), AppRun.describe(run.current()).contains(swipeUp));
        assertFalse(AppRun.describe(run.current()), AppRun.describe(run.current()).contains("Select a contact"));
    }
}
