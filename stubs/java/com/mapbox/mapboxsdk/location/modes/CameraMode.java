// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk, not served): how the camera
// follows the device location (the SDK's int values).
package com.mapbox.mapboxsdk.location.modes;

public final class CameraMode {

    /**
     * The camera does not follow the location.
     */
    public static final int NONE = 8;

    /**
     * The camera keeps the location at its center.
     */
    public static final int TRACKING = 24;

    /**
     * The camera keeps the location at its center and turns with the location's bearing.
     */
    public static final int TRACKING_GPS = 34;

    private CameraMode() {
    }
}
