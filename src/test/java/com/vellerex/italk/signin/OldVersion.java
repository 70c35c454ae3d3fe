package com.vellerex.italk.signin;

import static org.robolectric.Shadows.shadowOf;

import androidx.preference.PreferenceManager;

import com.vellerex.italk.AppRun;

/** The installed app is an older version (its version code), set up on the device for it. */
final class OldVersion {

    private OldVersion() {
    }

    static void install(AppRun run, int versionCode) {
        shadowOf(run.app.getPackageManager()).getInternalMutablePackageInfo(run.app.getPackageName()).versionCode = versionCode;
        PreferenceManager.getDefaultSharedPreferences(run.app).edit().putInt("lastVersionCode", versionCode).commit();
    }
}
