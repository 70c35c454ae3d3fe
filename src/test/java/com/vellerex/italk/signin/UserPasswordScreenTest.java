/*
 * Sets the login type to user name and password in the default preferences before launch, then
 * drives the user-name form of the OTP activity twice. A wrong password must raise the
 * authentication-error dialog, which its positive button closes. The right password must then
 * reach the start activity.
 */
package com.vellerex.italk.signin;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.preference.PreferenceManager;

import com.pelberen.sdk.models.LoginType;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.OtpActivity_;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * L8: with the sign-in type "user name and password" the start asks for them on the user-name
 * form; a wrong password shows the authentication dialog, and bob's pair signs in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPasswordScreenTest {

    @Test
    public void userNameAndPasswordSignIn() {
        AppRun run = new AppRun().grantPermissions();
        PreferenceManager.getDefaultSharedPreferences(run.app).edit()
                .putString(run.app.getString(R.string.key_pref_login_type), String.valueOf(LoginType.User_and_password.get())).commit();
        run.launch();
        assertNotNull(AppRun.describe(run.current()), run.waitFor(OtpActivity_.class, 15000));
        assertNotNull(AppRun.describe(run.current()), Screens.waitForView(run, R.id.editTextUserName, 5000));
        // Gives the form three seconds after its user-name field shows, before the first attempt
        // is typed.
        run.settle(3000);

        signIn(run, "bob-wrong");
        Dialog refused = Screens.waitForDialog(run, run.app.getString(R.string.error_authentication_title), 10000);
        assertNotNull(AppRun.describe(run.current()), refused);
        // The dialog is closed first, so that the second attempt's typing and click reach the form
        // and not the dialog.
        Screens.press(run, refused, DialogInterface.BUTTON_POSITIVE);

        signIn(run, "bob-pass-2");
        assertNotNull(AppRun.describe(run.current()), run.waitFor(StartActivity_.class, 20000));
    }

    /**
     * Retypes the user name bob on every attempt, with the given password, then presses sign in;
     * both the refused and the accepted attempt go through it.
     */
    private static void signIn(AppRun run, String password) {
        Screens.type(run, R.id.editTextUserName, "bob");
        Screens.type(run, R.id.editTextPassword, password);
        Screens.click(run, R.id.buttonSignIn);
    }
}
