package com.vellerex.italk.signin;

import static org.junit.Assert.assertNotNull;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * L3's failure path: a phone number that Firebase verifies but that no user of the operator has:
 * the app says so and goes back from the code step to the phone number.
 */
@RunWith(RobolectricTestRunner.class)
public class UnknownPhoneTest {

    @Test
    public void unknownPhoneSaysSoAndGoesBackToThePhoneNumber() {
        AppRun run = new AppRun().grantPermissions().playServices();
        run.launch();
        Screens.type(run, R.id.editTextCountyZipCode, "972");
        Screens.type(run, R.id.editTextPhoneNumber, "0500000099");
        Screens.click(run, R.id.buttonNext);
        assertNotNull(AppRun.describe(run.current()), Screens.waitForView(run, R.id.editTextPassword, 10000));

        Screens.type(run, R.id.editTextPassword, FirebasePhoneSignInTest.sentCode("+972500000099"));
        assertNotNull(Screens.waitForDialog(run, run.app.getString(R.string.firebase_user_not_exise), 10000));
        assertNotNull(AppRun.describe(run.current()), Screens.waitForView(run, R.id.editTextPhoneNumber, 2000));
    }
}
