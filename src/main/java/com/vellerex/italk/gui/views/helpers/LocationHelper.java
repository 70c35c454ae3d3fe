package com.vellerex.italk.gui.views.helpers;

import android.text.TextUtils;

import com.pelberen.sdk.models.location.ExtendLocation;

/**
 * The SDK's location helper (contact locations, "lat,lon" strings) with what the screens show of a
 * location.
 */
public class LocationHelper extends com.pelberen.sdk.utils.LocationHelper {

    /**
     * The location's own text, as an indoor location carries it. A null location, or one without
     * text, gives an empty string.
     */
    public static String getDisplayLocation(ExtendLocation location) {
        if (location == null || TextUtils.isEmpty(location.getText())) {
            return "";
        }
        return location.getText();
    }
}
