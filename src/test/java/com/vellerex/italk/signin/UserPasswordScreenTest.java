package com.vellerex.italk.signin;

import static org.junit.Assert.assertNotNull;

import androidx.preference.PreferenceManager;

import com.pelberen.sdk.models.LoginType;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.OtpActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * L8 (as far as the code goes): with the sign-in type "user name and password" the start asks for
 * them on the user-name form. Nothing in the code signs in with what is typed there (see the report).
 */
@RunWith(RobolectricTestRunner.class)
public class UserPasswordScreenTest {

    @Test
    public void startAsksForUserNameAndPassword() {
        AppRun run = new AppRun().grantPermissions();
        PreferenceManager.getDefaultSharedPreferences(run.app).edit()
                .putString(run.app.getString(R.string.key_pref_login_type), String.valueOf(LoginType.User_and_password.get())).commit();
        run.launch();
        assertNotNull(AppRun.describe(run.current()), run.waitFor(OtpActivity_.class, 15000));
        assertNotNull(AppRun.describe(run.current()), Screens.waitForView(run, R.id.editTextUserName, 5000));
        assertNotNull(Screens.waitForView(run, R.id.editTextPassword, 1000));
    }
}
