// Stand-in for Smart Location Library (io.nlopez.smartlocation, not served): the same fluent calls
// (with/Builder, location(), config, oneFix, start, stop, getLastLocation, state) done directly on
// android.location.LocationManager. Continuous updates are kept per application, so stop() from any
// SmartLocation of that application ends the updates another one started.
package io.nlopez.smartlocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;

public class SmartLocation {

    private static final String TAG = "SmartLocation";

    /**
     * The running continuous request of each application.
     */
    private static final Map<Context, LocationListener> continuousListeners = new HashMap<>();

    private final Context context;
    private final boolean loggingEnabled;

    private SmartLocation(Context context, boolean loggingEnabled) {
        this.context = context;
        this.loggingEnabled = loggingEnabled;
    }

    public static SmartLocation with(Context context) {
        return new Builder(context).build();
    }

    public LocationControl location() {
        return new LocationControl(this);
    }

    private Context appContext() {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void log(String message) {
        if (loggingEnabled) {
            Log.d(TAG, message);
        }
    }

    public static class Builder {
        private final Context context;
        private boolean logging = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder logging(boolean logging) {
            this.logging = logging;
            return this;
        }

        public SmartLocation build() {
            return new SmartLocation(context, logging);
        }
    }

    /**
     * Whether the GPS and network providers are switched on.
     */
    public static class LocationState {
        private final LocationManager locationManager;

        LocationState(LocationManager locationManager) {
            this.locationManager = locationManager;
        }

        public boolean isGpsAvailable() {
            return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }

        public boolean isNetworkAvailable() {
            return locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
    }

    public static class LocationControl {
        private final SmartLocation smartLocation;
        private LocationParams params = new LocationParams.Builder().build();
        private boolean oneFix = false;

        LocationControl(SmartLocation smartLocation) {
            this.smartLocation = smartLocation;
        }

        /**
         * The same control, for reading (getLastLocation) rather than starting.
         */
        public LocationControl get() {
            return this;
        }

        public LocationControl config(LocationParams params) {
            this.params = params;
            return this;
        }

        public LocationControl oneFix() {
            this.oneFix = true;
            return this;
        }

        public LocationState state() {
            return new LocationState(smartLocation.locationManager());
        }

        /**
         * The newest last-known fix of any provider, or null when there is none or the location
         * permission is not held.
         */
        public Location getLastLocation() {
            LocationManager locationManager = smartLocation.locationManager();
            if (locationManager == null) {
                return null;
            }
            Location best = null;
            try {
                for (String provider : locationManager.getAllProviders()) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                }
            } catch (SecurityException e) {
                smartLocation.log("getLastLocation: " + e.getMessage());
                return null;
            }
            return best;
        }

        /**
         * Requests fixes from the provider that matches the configured accuracy, delivered on the
         * main thread. A one-fix request ends after its first fix; a continuous one replaces the
         * application's running request until stop(). Throws SecurityException without the
         * location permission, as LocationManager does.
         */
        public void start(OnLocationUpdatedListener listener) {
            final LocationManager locationManager = smartLocation.locationManager();
            String provider = providerFor(locationManager, params.getAccuracy());
            if (provider == null) {
                smartLocation.log("start: no location provider is enabled");
                return;
            }
            smartLocation.log("start: " + (oneFix ? "one fix" : "updates") + " from " + provider
                    + " every " + params.getInterval() + " ms / " + params.getDistance() + " m");
            if (oneFix) {
                LocationListener single = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        locationManager.removeUpdates(this);
                        listener.onLocationUpdated(location);
                    }
                };
                locationManager.requestLocationUpdates(provider, 0, 0, single, Looper.getMainLooper());
                return;
            }
            LocationListener continuous = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationUpdated(location);
                }
            };
            synchronized (continuousListeners) {
                LocationListener previous = continuousListeners.remove(smartLocation.appContext());
                if (previous != null) {
                    locationManager.removeUpdates(previous);
                }
                locationManager.requestLocationUpdates(provider, params.getInterval(), params.getDistance(), continuous, Looper.getMainLooper());
                continuousListeners.put(smartLocation.appContext(), continuous);
            }
        }

        public void stop() {
            LocationManager locationManager = smartLocation.locationManager();
            synchronized (continuousListeners) {
                LocationListener running = continuousListeners.remove(smartLocation.appContext());
                if (running != null && locationManager != null) {
                    locationManager.removeUpdates(running);
                    smartLocation.log("stop: updates removed");
                }
            }
        }

        /**
         * HIGH prefers GPS, MEDIUM the network provider (each falling back to the other when it
         * is off), LOWEST only listens passively to fixes other requests cause.
         */
        private static String providerFor(LocationManager locationManager, LocationAccuracy accuracy) {
            if (locationManager == null) {
                return null;
            }
            String preferred;
            String fallback;
            switch (accuracy) {
                case HIGH:
                    preferred = LocationManager.GPS_PROVIDER;
                    fallback = LocationManager.NETWORK_PROVIDER;
                    break;
                case MEDIUM:
                    preferred = LocationManager.NETWORK_PROVIDER;
                    fallback = LocationManager.GPS_PROVIDER;
                    break;
                default:
                    return LocationManager.PASSIVE_PROVIDER;
            }
            if (locationManager.isProviderEnabled(preferred)) {
                return preferred;
            }
            if (locationManager.isProviderEnabled(fallback)) {
                return fallback;
            }
            return null;
        }
    }
}
