// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk, not served): told when the
// location component's camera mode changes, and when a map gesture ends tracking.
package com.mapbox.mapboxsdk.location;

public interface OnCameraTrackingChangedListener {
    void onCameraTrackingDismissed();

    void onCameraTrackingChanged(int currentMode);
}
