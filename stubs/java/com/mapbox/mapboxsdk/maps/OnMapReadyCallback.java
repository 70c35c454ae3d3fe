// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk, not served): receives the map
// of a MapView once it is ready.
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
