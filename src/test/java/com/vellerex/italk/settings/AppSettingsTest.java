/*
 * Signs in, unlocks the hidden app settings entry on the account page and opens it. It then walks
 * the five settings pages by their headers. It stays on the SIP page to set the transport port to
 * 5070 through its edit dialog, then leaves the page and waits until the settings model reports
 * the new port.
 */
package com.vellerex.italk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;

import com.pelberen.sdk.common.SettingsProvider_;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.fragments.AccountDetailsFragment;
import com.vellerex.italk.gui.fragments.settings.AudioSettingFragment;
import com.vellerex.italk.gui.fragments.settings.GeneralSettingsFragment;
import com.vellerex.italk.gui.fragments.settings.MainSettingFragment;
import com.vellerex.italk.gui.fragments.settings.NetworkSettingFragment;
import com.vellerex.italk.gui.fragments.settings.SipSettingsFragment;
import com.vellerex.italk.gui.fragments.settings.VideoSettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.content.DialogInterface;

/** S5: the app settings unlocked with the password, their pages, and a SIP value reaching the SDK. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    @Test
    public void passwordUnlocksAppSettingsAndTheirPagesWork() {
        AppRun run = Screens.signedIn();
        AccountDetailsFragment account = Screens.openAccount(run);
        View page = account.getView();
        // Before unlocking the entry is GONE, which proves it is the password that reveals it.
        assertEquals(View.GONE, page.findViewById(R.id.relativeLayoutAppSettingsPart).getVisibility());
        Screens.unlockAppSettings(run, page);
        assertEquals(View.VISIBLE, page.findViewById(R.id.relativeLayoutAppSettingsPart).getVisibility());

        Screens.tap(run, page.findViewById(R.id.relativeLayoutAppSettingsPart));
        // Headers and page classes are parallel arrays; the i-th header has to open the i-th page,
        // so both must stay in the same order and length.
        int[] headers = {R.string.key_setting_header_general, R.string.key_setting_header_video,
                R.string.key_setting_header_audio, R.string.key_setting_header_network, R.string.key_setting_header_sip};
        Class<?>[] pages = {GeneralSettingsFragment.class, VideoSettingFragment.class, AudioSettingFragment.class,
                NetworkSettingFragment.class, SipSettingsFragment.class};
        for (int i = 0; i < headers.length; i++) {
            // The main page is found again on each pass, because each page other than the last is
            // popped back to it.
            MainSettingFragment main = Screens.waitFragment(run, MainSettingFragment.class, 3000);
            main.findPreference(run.app.getString(headers[i])).performClick();
            run.settle(300);
            // asSubclass lets the class from the Class<?> array be passed where a Fragment type is
            // expected; the wait fails if the header opened a different page.
            Fragment shown = Screens.waitFragment(run, pages[i].asSubclass(Fragment.class), 3000);
            // The last page, SIP, is left open for the port edit below.
            if (i < headers.length - 1) {
                shown.getParentFragmentManager().popBackStack();
                run.settle(300);
            }
        }

        SipSettingsFragment sip = Screens.find(run.current(), SipSettingsFragment.class);
        EditTextPreference port = sip.findPreference(run.app.getString(R.string.key_pref_transport_port));
        port.performClick();
        run.settle(300);
        // Clicking the preference shows its edit dialog, the latest dialog at this point.
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(android.R.id.edit)).setText("5070");
        Screens.tap(run, edit.getButton(DialogInterface.BUTTON_POSITIVE));
        // The positive button has stored the typed text in the preference.
        assertEquals("5070", port.getText());
        // Leaving the page applies the settings.
        Screens.tap(run, run.current().findViewById(R.id.BackButton));
        // Polled because the value reaches the settings model only after the page is left, as the
        // comment above says.
        assertTrue(Screens.until(run, 3000,
                () -> SettingsProvider_.getInstance_(run.app).getSettingsModel().getTransportPort() == 5070));
    }
}
