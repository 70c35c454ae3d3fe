// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk, not served): a camera change,
// resolved against the map it is applied to.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {
    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
