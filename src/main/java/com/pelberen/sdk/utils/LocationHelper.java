/*
 * Converts between Location objects and "lat,lon" text, and picks a contact's location by its
 * concrete type. It also hands out fake positions from shared static coordinates. Each temp getter
 * advances both axes by tempStep, so successive calls trace a diagonal line.
 */
package com.pelberen.sdk.utils;

import android.location.Location;
import android.text.TextUtils;

import java.util.Locale;

import com.pelberen.sdk.models.contacts.Camera;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.User;
import com.pelberen.sdk.models.location.ExtendLocation;

public class LocationHelper {

    static double tempLat = 32.287783;
    static double tempLon = 34.863375;
    static double tempStep = 0.00015;

    /**
     * Accepts comma- or space-separated pairs, so "32.1,34.8" and "32.1 34.8" both work and parts
     * after the second are ignored. Empty input, fewer than two parts or an unparsable number give
     * null.
     */
    public static ExtendLocation getLocationFromString (String latLongString) {

        if (TextUtils.isEmpty(latLongString))
            return null;

        try {
            Location location = new Location("");
            String[] split = latLongString.split(",");
            if (split.length < 2)
                split = latLongString.split(" ");

            if (split.length < 2)
                return null;

            location.setLatitude(Double.parseDouble(split[0]));
            location.setLongitude(Double.parseDouble(split[1]));

            return new ExtendLocation(location);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }


    /**
     * Reads before advancing: the first call returns the initial pair, and the next call sees both
     * values raised by 0.00015.
     */
    public static String getTempStringLocation () {
        String result = "" + tempLat + " " + tempLon;
        tempLat += tempStep;
        tempLon += tempStep;
        return result;
    }

    public static Location getTempLocation () {
        Location location = new Location("");
        location.setLatitude(tempLat);
        location.setLongitude(tempLon);
        tempLat += tempStep;
        tempLon += tempStep;
        return location;
    }

    public static Location getContactLocation(Contact contact) {

        if (contact instanceof User)
            return ((User)contact).getLocation();

        if (contact instanceof Camera)
            return ((Camera)contact).getLocation();


        return null;

    }

    /**
     * Seven decimals in Locale.US keep the decimal separator a dot, so the comma split in
     * getLocationFromString can read the text back.
     */
    public static String getLocationString(Location location) {
        if (location == null)
            return "";

        try {
            return String.format(Locale.US, "%.7f,%.7f", location.getLatitude(), location.getLongitude());
        }
        catch (NumberFormatException e)
        {
            return "";
        }
    }
}
