package com.vellerex.italk.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelberen.sdk.models.LoginType;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.OtpActivity_;
import com.vellerex.italk.gui.activities.StartActivity_;
import com.vellerex.italk.gui.activities.TechnicianSettingsActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Properties;

/**
 * L9: seven taps on the sign-in header, the technician password, and the environment chosen on
 * the technician screen switches the app's settings to it; OTP addresses changed there are used
 * at once, and the next sign-in goes out with the new login type.
 */
@RunWith(RobolectricTestRunner.class)
public class HiddenSettingsTest {

    @Test
    public void sevenTapsPasswordEnvironment() throws Exception {
        AppRun run = new AppRun().grantPermissions();
        run.launch();
        assertNotNull(run.waitFor(OtpActivity_.class, 15000));
        View header = Screens.waitForView(run, R.id.textViewOptHeader, 5000);
        for (int i = 0; i < 7; i++) {
            header.performClick();
        }
        run.settle(200);
        Dialog password = Screens.waitForDialog(run, run.app.getString(R.string.ok), 5000);
        assertNotNull(password);
        ((EditText) password.findViewById(R.id.TextViewPassword)).setText("4321");
        Screens.press(run, password, DialogInterface.BUTTON_POSITIVE);
        TechnicianSettingsActivity_ technician = run.waitFor(TechnicianSettingsActivity_.class, 5000);
        assertNotNull(AppRun.describe(run.current()), technician);

        RecyclerView list = Screens.waitForView(run, R.id.recycler_view, 5000);
        clickRow(list, "Environment");
        run.settle(300);
        Dialog choice = Screens.waitForDialog(run, "PCL staging", 5000);
        assertNotNull(choice);
        ListView items = choice.findViewById(android.R.id.list) != null ? choice.findViewById(android.R.id.list)
                : ((androidx.appcompat.app.AlertDialog) choice).getListView();
        items.performItemClick(items.getChildAt(4), 4, 4);
        run.settle(1000);

        assertTrue(AppRun.describe(technician), Screens.texts(technician.getWindow().getDecorView()).contains("PCL staging"));
        String loginType = PreferenceManager.getDefaultSharedPreferences(run.app).getString(run.app.getString(R.string.key_pref_login_type), null);
        assertEquals(String.valueOf(LoginType.OTP_PCL.get()), loginType);

        // The technician then points this environment's addresses at this machine, as the settings
        // screens store them, and leaves: the phone number goes to the new OTP address.
        Properties endpoints = RestLog.endpoints();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(run.app).edit();
        for (String key : endpoints.stringPropertyNames()) {
            if (key.startsWith("pref_")) {
                editor.putString(key, endpoints.getProperty(key));
            }
        }
        editor.commit();
        technician.onBackPressed();
        run.settle(500);
        Screens.type(run, R.id.editTextCountyZipCode, "972");
        Screens.type(run, R.id.editTextPhoneNumber, "0500000002");
        Screens.click(run, R.id.buttonNext);
        assertNotNull(AppRun.describe(run.current()), Screens.waitForView(run, R.id.editTextPassword, 10000));
        // Without a restart the sign-in goes out with the new login type and reaches the main screen.
        Screens.type(run, R.id.editTextPassword, RestLog.code("PCL", "bob"));
        assertNotNull(AppRun.describe(run.current()), run.waitFor(StartActivity_.class, 20000));
    }

    private static void clickRow(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.texts(list.getChildAt(i)).contains(title)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title + " in " + Screens.texts(list));
    }
}
