/*
 * Checks whether Google Play services can be used on the device through the GoogleApiAvailability
 * singleton. The Activity overload also shows the library's resolution dialog when the failure is
 * one the user can fix. The Context overload only reports the result and turns any thrown
 * exception into false.
 */
package com.pelberen.sdk.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GoogleUtils {

    /**
     * Returns false for every status other than SUCCESS, whether or not a dialog was posted. The
     * dialog goes through runOnUiThread because showing it needs the UI thread.
     */
    public static boolean isGooglePlayServicesAvailable(final Activity activity) {
        final GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        final int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                activity.runOnUiThread(new Runnable() {
                    // When Play services not found in device
                    @Override
                    public void run() {
                        // Show Error dialog to install Play services
                        googleApiAvailability.getErrorDialog(
                                activity,
                                status,
                                2404).show();
                    }
                });
            }
            return false;
        }
        return true;
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        boolean result;
        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            final int status = googleApiAvailability.isGooglePlayServicesAvailable(context);
            result =  status == ConnectionResult.SUCCESS;
        }
        catch (Exception e) {
            result = false;
        }
        return result;
    }


}
