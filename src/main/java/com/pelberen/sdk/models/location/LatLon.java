/*
 * An immutable latitude and longitude pair, stored exactly as given with no range check, so a
 * latitude of 91.0 is kept unchanged.
 */
package com.pelberen.sdk.models.location;

/**
 * A latitude and longitude pair in degrees.
 */
@SuppressWarnings("deprecation")
public class LatLon {
    private final double latitude;
    private final double longitude;

    public LatLon(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
