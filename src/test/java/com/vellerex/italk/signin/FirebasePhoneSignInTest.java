/*
 * Drives phone sign-in with Play services present, in order: the country code from the network, an
 * empty search in the country list, a wrong code, a code typed while offline, and the final login.
 * The verification code is not known in advance; sentCode reads it back from the FirebaseAuth log
 * lines the run records.
 */
package com.vellerex.italk.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * L3: on a phone with Play services, sign-in by phone with Firebase: number, code (a wrong one
 * first, which shows its message), main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebasePhoneSignInTest {

    @Test
    public void phoneThenCodeSignsIn() {
        AppRun run = new AppRun().grantPermissions().playServices();
        // The network country "il" is what the screen should turn into the 972 checked below.
        Shadows.shadowOf(run.app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("il");
        run.launch();
        // The country code comes from the network's country.
        EditText countryCode = Screens.waitForView(run, R.id.editTextCountyZipCode, 10000);
        assertEquals("972", countryCode.getText().toString());
        // In the country list, back after a search with no match shows the whole list again.
        Screens.click(run, R.id.textViewCountry);
        RecyclerView countries = Screens.waitForView(run, R.id.recyclerView, 10000);
        // The full list size is taken before searching, so the count after leaving the empty
        // search can be compared with it.
        int allCountries = countries.getAdapter().getItemCount();
        Screens.click(run, R.id.imageViewSearchButton);
        Screens.type(run, R.id.editTextSearch, "zz");
        assertNotNull(Screens.waitForView(run, R.id.textViewNoResult, 5000));
        Screens.click(run, R.id.imageViewBackButton);
        run.settle(500);
        assertEquals(allCountries, countries.getAdapter().getItemCount());
        // The second back leaves the country list, and the number typed next becomes
        // +972500000001, the one sentCode looks up.
        Screens.click(run, R.id.imageViewBackButton);
        Screens.type(run, R.id.editTextCountyZipCode, "972");
        Screens.type(run, R.id.editTextPhoneNumber, "0500000001");
        Screens.click(run, R.id.buttonNext);
        assertNotNull(AppRun.describe(run.current()), Screens.waitForView(run, R.id.editTextPassword, 10000));
        String code = sentCode("+972500000001");

        // This code always differs from the sent one: 111111 if the sent code is 000000, else
        // 000000.
        Screens.type(run, R.id.editTextPassword, code.equals("000000") ? "111111" : "000000");
        Dialog wrong = Screens.waitForDialog(run, "The code is wrong.", 5000);
        assertNotNull(wrong);
        Screens.press(run, wrong, AlertDialog.BUTTON_POSITIVE);

        // Typed while offline, the code is held; typed again once online, the button sends it.
        ConnectivityManager connectivity = run.app.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored after the offline step.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        Screens.type(run, R.id.editTextPassword, code);
        Dialog offline = Screens.waitForDialog(run, run.app.getString(R.string.NoConnectionDialogMEssage), 5000);
        assertNotNull(offline);
        Screens.press(run, offline, AlertDialog.BUTTON_POSITIVE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(network);
        // Typing the first five digits and then all six changes the field from an incomplete code
        // to a full one again.
        Screens.type(run, R.id.editTextPassword, code.substring(0, 5));
        Screens.type(run, R.id.editTextPassword, code);
        assertTrue(Screens.waitForView(run, R.id.buttonLogin, 1000).isEnabled());
        Screens.click(run, R.id.buttonLogin);
        assertNotNull(AppRun.describe(run.current()), run.waitFor(StartActivity_.class, 20000));
        assertTrue(AppRun.describe(run.current()), Screens.mainScreenWithGroups(run));
    }

    /**
     * Walks the FirebaseAuth log from newest to oldest, so the latest code for the number wins,
     * and returns the six characters after the prefix; for example, "Verification code for
     * +972500000001: 123456" gives 123456. If no line matches, the test fails with an
     * AssertionError.
     */
    static String sentCode(String phone) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAuth");
        for (int i = logs.size() - 1; i >= 0; i--) {
            String msg = logs.get(i).msg;
            if (msg.startsWith("Verification code for " + phone + ": ")) {
                return msg.substring(("Verification code for " + phone + ": ").length(), msg.length()).substring(0, 6);
            }
        }
        throw new AssertionError("no code sent to " + phone);
    }
}
