// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk, not served): the map's device
// location. It keeps the location it is given (forceLocationUpdate), which the map draws as a dot
// while enabled; in a tracking camera mode the camera follows it, and dragging the map ends
// tracking (mode NONE) as the SDK does. Like the SDK's default location engine, it also takes the
// device's GPS fixes from Android's LocationManager once activated.
package com.mapbox.mapboxsdk.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationComponent {

    private final MapboxMap mapboxMap;
    private final List<OnCameraTrackingChangedListener> cameraTrackingChangedListeners = new CopyOnWriteArrayList<>();
    private LocationComponentActivationOptions activationOptions;
    private boolean enabled = false;
    private int cameraMode = CameraMode.NONE;
    private int renderMode = RenderMode.NORMAL;
    private Location lastLocation;
    private LocationManager deviceLocations;
    private final LocationListener engine = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            forceLocationUpdate(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * Stand-in wiring: made by MapboxMap.getLocationComponent().
     */
    public LocationComponent(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
        mapboxMap.addOnMoveListener(new MapboxMap.OnMoveListener() {
            @Override
            public void onMoveBegin(MoveGestureDetector detector) {
                if (isTracking()) {
                    setCameraMode(CameraMode.NONE);
                    for (OnCameraTrackingChangedListener listener : cameraTrackingChangedListeners) {
                        listener.onCameraTrackingDismissed();
                    }
                }
            }

            @Override
            public void onMove(MoveGestureDetector detector) {
            }

            @Override
            public void onMoveEnd(MoveGestureDetector detector) {
            }
        });
    }

    public void activateLocationComponent(LocationComponentActivationOptions activationOptions) {
        this.activationOptions = activationOptions;
        if (deviceLocations == null && activationOptions.context() != null) {
            deviceLocations = (LocationManager) activationOptions.context().getSystemService(Context.LOCATION_SERVICE);
            try {
                Location last = deviceLocations.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (last != null) {
                    lastLocation = last;
                }
                deviceLocations.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, engine, Looper.getMainLooper());
            } catch (SecurityException e) {
                // no location permission: the engine gets no fixes, as in the SDK
            }
        }
        mapboxMap.triggerRepaint();
    }

    /**
     * No activation check here. The SDK throws LocationComponentNotInitializedException when this
     * is called before activateLocationComponent, but here the flag is just stored, and the dot
     * stays hidden until activation.
     */
    public void setLocationComponentEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
        mapboxMap.triggerRepaint();
    }

    /**
     * Drawn only while enabled and activated for the map's current style (a new style needs a new
     * activation).
     */
    public boolean isLocationComponentEnabled() {
        return enabled && activationOptions != null && activationOptions.style() == mapboxMap.getStyle();
    }

    public void setCameraMode(int cameraMode) {
        if (this.cameraMode == cameraMode) {
            return;
        }
        this.cameraMode = cameraMode;
        // The camera jumps straight to the last location, both on a mode change and on each forced
        // update, where the SDK animates the camera into and along tracking.
        followLocation();
        for (OnCameraTrackingChangedListener listener : cameraTrackingChangedListeners) {
            listener.onCameraTrackingChanged(cameraMode);
        }
    }

    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        mapboxMap.triggerRepaint();
    }

    public int getRenderMode() {
        return renderMode;
    }

    public void addOnCameraTrackingChangedListener(OnCameraTrackingChangedListener listener) {
        cameraTrackingChangedListeners.add(listener);
    }

    public void removeOnCameraTrackingChangedListener(OnCameraTrackingChangedListener listener) {
        cameraTrackingChangedListeners.remove(listener);
    }

    public void forceLocationUpdate(Location location) {
        this.lastLocation = location;
        followLocation();
        mapboxMap.triggerRepaint();
    }

    public Location getLastKnownLocation() {
        return lastLocation;
    }

    private boolean isTracking() {
        return cameraMode == CameraMode.TRACKING || cameraMode == CameraMode.TRACKING_GPS;
    }

    private void followLocation() {
        if (!isTracking() || lastLocation == null) {
            return;
        }
        CameraPosition.Builder position = new CameraPosition.Builder()
                .target(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
        if (cameraMode == CameraMode.TRACKING_GPS && lastLocation.hasBearing()) {
            position.bearing(lastLocation.getBearing());
        }
        mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(position.build()));
    }
}
