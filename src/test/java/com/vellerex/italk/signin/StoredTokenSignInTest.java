/*
 * Seeds the two preference stores that an earlier phone sign-in leaves behind: the Firebase OTP
 * login type in the default preferences, and a user token in the named user preferences file. It
 * then launches and expects the start activity and the main screen with groups, with no sign-in
 * screen driven at all. Both writes use commit, so they are stored before launch reads them.
 */
package com.vellerex.italk.signin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.pelberen.sdk.models.LoginType;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** L7: a phone sign-in from an earlier run left its user token: the next start signs in with it. */
@RunWith(RobolectricTestRunner.class)
public class StoredTokenSignInTest {

    @Test
    public void startSignsInAgainWithTheStoredToken() {
        AppRun run = new AppRun().grantPermissions();
        PreferenceManager.getDefaultSharedPreferences(run.app).edit()
                .putString(run.app.getString(R.string.key_pref_login_type), String.valueOf(LoginType.OTP_FIRE_BASE.get())).commit();
        run.app.getSharedPreferences(run.app.getString(R.string.UserSharedPreferencesFileKey), Context.MODE_PRIVATE).edit()
                .putString(run.app.getString(R.string.key_pref_user_token), "firebase-972500000001").commit();
        run.launch();
        // The assertion message is AppRun.describe of the current screen, so a timeout reports
        // where the app stopped.
        assertNotNull(AppRun.describe(run.current()), run.waitFor(StartActivity_.class, 30000));
        assertTrue(AppRun.describe(run.current()), Screens.mainScreenWithGroups(run));
    }
}
