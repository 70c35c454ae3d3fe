// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk, not served): how the location
// is drawn (the SDK's int values).
package com.mapbox.mapboxsdk.location.modes;

public final class RenderMode {

    public static final int NORMAL = 18;

    public static final int COMPASS = 4;

    public static final int GPS = 8;

    private RenderMode() {
    }
}
