/*
 * Opens the preferences page, picks a location method and a default home page from their list
 * dialogs, and flips the reply window switch. It checks the result twice: the page labels right
 * after each pick, and the values stored in the SDK's settings model at the end.
 */
package com.vellerex.italk.settings;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelberen.sdk.common.SettingsProvider_;
import com.pelberen.sdk.models.SettingsModel;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.fragments.AccountDetailsFragment;
import com.vellerex.italk.gui.fragments.settings.PreferenceSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** S4: the preferences page (location method, reply window, home page; the default group
 * and focus contact pages are C12's). */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void preferencesAreChosenShownAndKept() {
        AppRun run = Screens.signedIn();
        AccountDetailsFragment account = Screens.openAccount(run);
        Screens.tap(run, account.getView().findViewById(R.id.relativeLayoutPreferencesPart));
        View page = Screens.waitFragment(run, PreferenceSettingsFragment.class, 3000).getView();

        Screens.tap(run, page.findViewById(R.id.relativeLayoutLocationPart));
        Screens.choose(run, (AlertDialog) ShadowDialog.getLatestDialog(), "High accuracy");
        assertEquals("High accuracy", text(page, R.id.textViewLocationValue));

        Screens.tap(run, page.findViewById(R.id.relativeLayoutDefaultHomePage));
        Screens.choose(run, (AlertDialog) ShadowDialog.getLatestDialog(), "Recents");
        assertEquals("Recents", text(page, R.id.textViewDefaultHomePageValue));

        // Read before the tap because the start state is not fixed; the stored value must then be
        // its opposite.
        boolean window = sdk(run).get7SecondsWindow();
        Screens.tap(run, page.findViewById(R.id.switch7secondsWindow));


        SettingsModel kept = sdk(run);
        // The stored values, not the labels, show that the picks reached the SDK's settings.
        assertEquals(2, kept.getUserLocationMethod().get());
        assertEquals(1, kept.getUserDefaultHomePage().get());
        assertEquals(!window, (boolean) kept.get7SecondsWindow());
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Fetches the model again on each call, so values read after the taps reflect what was stored.
     */
    private static SettingsModel sdk(AppRun run) {
        return SettingsProvider_.getInstance_(run.app).getSettingsModel();
    }
}
