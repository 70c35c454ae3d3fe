/*
 * Opens the sound page, flips three switches and moves the gain slider, then checks that the SDK's
 * settings model holds the new values and that the page, opened again from the account screen,
 * shows them. The start values are read first, since each tap only inverts whatever state the
 * settings already had.
 */
package com.vellerex.italk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;

import com.pelberen.sdk.common.SettingsProvider_;
import com.pelberen.sdk.models.SettingsModel;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.fragments.AccountDetailsFragment;
import com.vellerex.italk.gui.fragments.SoundSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S2: the sound page; each switch and the gain slider reach the SDK's settings. */
@RunWith(RobolectricTestRunner.class)
public class SoundSettingsTest {

    @Test
    public void soundSwitchesAndGainReachTheSdk() {
        AppRun run = Screens.signedIn();
        AccountDetailsFragment account = Screens.openAccount(run);
        Screens.tap(run, account.getView().findViewById(R.id.relativeLayoutSoundPart));
        View page = Screens.waitFragment(run, SoundSettingsFragment.class, 3000).getView();
        SettingsModel before = sdk(run);
        boolean vibrate = before.isEnablePttVibrationIndicationOnIncoming();
        boolean duringCall = before.isPttDuringCellularCall();
        boolean bipOut = before.isEnablePttSoundIndicationOnOut();

        Screens.tap(run, page.findViewById(R.id.switchPttVibrationOnIncoming));
        Screens.tap(run, page.findViewById(R.id.switchPttDuringCellularCall));
        Screens.tap(run, page.findViewById(R.id.switchPttBipOnOut));
        SeekBar gain = page.findViewById(R.id.seekBarGainVolume);
        // Picks a level that differs from the current one: 2 becomes 3, and any other value
        // becomes 2, for example 0 becomes 2.
        int newGain = gain.getProgress() == 2 ? 3 : 2;
        gain.setProgress(newGain);
        // setProgress from code does not end a touch, so the listener's onStopTrackingTouch is
        // called by hand, as lifting a finger would.
        shadowOf(gain).getOnSeekBarChangeListener().onStopTrackingTouch(gain);
        run.settle(300);

        // Fetched again so it reflects what the taps stored.
        SettingsModel after = sdk(run);
        assertEquals(!vibrate, after.isEnablePttVibrationIndicationOnIncoming());
        assertEquals(!duringCall, after.isPttDuringCellularCall());
        assertEquals(!bipOut, after.isEnablePttSoundIndicationOnOut());
        assertEquals(newGain, after.getGainVolume());
        // The page shows what is kept when it is opened again.
        Screens.toolbarBack(run, Screens.find(run.current(), SoundSettingsFragment.class));
        // The tool bar back returns to the account screen, which must be resumed again before its
        // sound row can be tapped.
        account = Screens.waitFragment(run, AccountDetailsFragment.class, 3000);
        Screens.tap(run, account.getView().findViewById(R.id.relativeLayoutSoundPart));
        page = Screens.waitFragment(run, SoundSettingsFragment.class, 3000).getView();
        assertEquals(!vibrate, ((SwitchCompat) page.findViewById(R.id.switchPttVibrationOnIncoming)).isChecked());
        assertEquals(!duringCall, ((SwitchCompat) page.findViewById(R.id.switchPttDuringCellularCall)).isChecked());
        assertEquals(newGain, ((SeekBar) page.findViewById(R.id.seekBarGainVolume)).getProgress());
    }

    /**
     * Reads the SDK's current settings model on each call.
     */
    private static SettingsModel sdk(AppRun run) {
        return SettingsProvider_.getInstance_(run.app).getSettingsModel();
    }
}
