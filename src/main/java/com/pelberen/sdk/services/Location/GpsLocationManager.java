/*
 * Tracks the device location through the SmartLocation library and forwards the best fix to a
 * Listener. The context field must be set and initialize run first: it stores the listener, builds
 * LocationParams from SettingsModel and delivers a first fix. start and stop switch continuous
 * updates, tracked by isStarted, and every fix, continuous or one-shot, passes through
 * handleLocationChanged and isBetterLocation before reaching the listener. The cached gpsEnabled
 * and networkEnabled flags are refreshed on each start and by ChangeDeviceLocationModeEvent.
 */
package com.pelberen.sdk.services.Location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.app.ActivityCompat;

import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.models.EventBusType;
import com.pelberen.sdk.models.GpsStatus;
import com.pelberen.sdk.models.SettingsModel;
import com.pelberen.sdk.models.location.UserLocationMethod;
import com.pelberen.sdk.services.generalService.events.ChangeDeviceLocationModeEvent;
import com.pelberen.sdk.utils.SdkEventBusProvider;

import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.location.config.LocationAccuracy;
import io.nlopez.smartlocation.location.config.LocationParams;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;

public class GpsLocationManager {

    private final String LOG_TAG = GpsLocationManager.class.getSimpleName();
    /**
     * Must be set before any other call; every SmartLocation and permission check uses it.
     */
    Context context;
    private Listener listener;
    /**
     * When false, startLocationUpdates returns at once, so no continuous updates ever run.
     */
    private boolean useLocation;
    /**
     * Built in initialize; its interval and distance also scale the thresholds in
     * isBetterLocation.
     */
    private LocationParams locationParams;

    private Location lastLocation;

    private boolean gpsEnabled = false;
    private boolean networkEnabled = false;

    boolean initialize = false;

    private boolean isStarted = false;

    public void afterInject() {
        SdkEventBusProvider.register(this, EventBusType.GENERAL);
    }

    /**
     * Returns off when GPS is unavailable, noSignal when it is available but getIsGpsUnreachable
     * finds no permission or no recent fix, and on otherwise.
     */
    public GpsStatus getGpsStatus() {
        boolean isGpsAvailable = SmartLocation.with(context).location().state().isGpsAvailable();
        if (isGpsAvailable) {
            if (getIsGpsUnreachable()) {
                return GpsStatus.noSignal;
            }
            return GpsStatus.on;
        }
        return GpsStatus.off;
    }

    public boolean getNetworkStatus() {
        boolean isNetworkAvailable = networkEnabled;
        return isNetworkAvailable;
    }

    public Location getLastLocation() {
        return this.lastLocation;
    }

    /**
     * Reuses the cached fix only when the configured accuracy is HIGH; otherwise takes
     * SmartLocation's last NAVIGATION fix, possibly null, and restarts running updates with the
     * configured params.
     */
    public Location getHighAccuracyLocation() {
        if (lastLocation != null && locationParams.getAccuracy() == LocationAccuracy.HIGH) {
            return lastLocation;
        } else {
            Location newLocation = SmartLocation.with(context).location().get().config(LocationParams.NAVIGATION).oneFix().getLastLocation();
            if (isStarted) {
                startLocationUpdates(false);
            }

            return newLocation;
        }
    }

    public void initialize(Listener listener, SettingsModel settingsModel) {
        initialize = true;
        this.listener = listener;
        useLocation = settingsModel.isUseLocation();
        locationParams = new LocationParams.Builder()
                .setAccuracy(parseAccuracy(settingsModel.getUserLocationMethod()))
                .setDistance(settingsModel.getLocationThresholdMeters())
                .setInterval(TimeUnit.SECONDS.toMillis(settingsModel.getLocationInterval()))
                .build();

        gpsEnabled = SmartLocation.with(context).location().state().isGpsAvailable();
        networkEnabled = SmartLocation.with(context).location().state().isNetworkAvailable();


        // The accuracy check in getHighAccuracyLocation reads locationParams, so it must be built
        // first; the listener may receive null here.
        lastLocation = getHighAccuracyLocation();

        listener.onGeoLocation(lastLocation);
    }

    public boolean getLocationIsEnabled() {
        return gpsEnabled || networkEnabled;
    }

    public void start() {
        startLocationUpdates(false);
    }

    public void start(boolean accuracy) {
        startLocationUpdates(accuracy);
    }

    public void stop() {
        stopLocationUpdates();
    }

    public void locationPermissionGranted() {
        gpsEnabled = SmartLocation.with(context).location().state().isGpsAvailable();
        networkEnabled = SmartLocation.with(context).location().state().isNetworkAvailable();

        // Requests a single NAVIGATION fix, delivered through handleLocationChanged like
        // continuous updates.
        SmartLocation.with(context).location().get().config(LocationParams.NAVIGATION).oneFix().start(this::handleLocationChanged);

        if (isStarted == false) {
            return;
        }

        start();
    }


    protected void startLocationUpdates(boolean alwaysHighAccuracy) {
        if (!useLocation) {
            return;
        }
        // Set before the permission check, so a start without permission still counts as started
        // and locationPermissionGranted can retry it.
        isStarted = true;
        gpsEnabled = SmartLocation.with(context).location().state().isGpsAvailable();
        networkEnabled = SmartLocation.with(context).location().state().isNetworkAvailable();


        LocationParams newLocationParams = locationParams;

        // True swaps in NAVIGATION for this request only; locationParams itself is unchanged.
        if (alwaysHighAccuracy) {
            newLocationParams = LocationParams.NAVIGATION;
        }

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        try {
            new SmartLocation.Builder(context).logging(true).build().location().config(newLocationParams).start(this::handleLocationChanged);
        } catch (RuntimeException exception) {
            Logger.error(LOG_TAG, exception.toString());
        }
    }

    private void stopLocationUpdates() {
        Logger.debug(LOG_TAG, "stopLocationUpdates()");
        // Stopping is skipped when nothing was started; otherwise SmartLocation updates stop and
        // isStarted is cleared.
        if (!isStarted) {
            return;
        }

        SmartLocation.with(context).location().stop();

        isStarted = false;
    }

    private void handleLocationChanged(Location newLocation) {
        if (newLocation == null) {
            return;
        }
        // Drops any fix at most 1000 ms after the last accepted one, older ones included: last at
        // 10000 ms, new at 10800 ms gives 800, so it is ignored.
        if (lastLocation != null && newLocation.getTime() - lastLocation.getTime() <= 1000) {
            return;
        }

        String location = "";

        // The text is only logged, but Location.convert throws IllegalArgumentException for NaN or
        // out-of-range coordinates, and such a fix is discarded.
        try {
            location = String.format("Provider: %s, %s %s", newLocation.getProvider(),
                    android.location.Location.convert(newLocation.getLatitude(), android.location.Location.FORMAT_DEGREES),
                    android.location.Location.convert(newLocation.getLongitude(), android.location.Location.FORMAT_DEGREES));

        } catch (IllegalArgumentException e) {
            return;
        }
        Logger.debug(LOG_TAG, "fireLocationChangedEvent() location " + location);

        if (isBetterLocation(newLocation, lastLocation)) {
            lastLocation = newLocation;
            if (listener != null) {
                listener.onGeoLocation(newLocation);
            }
        }
    }

    private boolean isBetterLocation(
            android.location.Location location,
            android.location.Location currentBestLocation
    ) {
        if (currentBestLocation == null) {
            return true;
        }

        // With a 10 s interval the bounds are ±30000 ms: a fix 31 s newer always wins and one 31 s
        // older always loses, whatever its accuracy.
        long timeDelta = location.getTime() - currentBestLocation.getTime();
        boolean isSignificantlyNewer = timeDelta > 3 * locationParams.getInterval();
        boolean isSignificantlyOlder = timeDelta < -3 * locationParams.getInterval();
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Accuracy is a radius, so smaller is better; the cast truncates, so 10.6 m against 10.0 m
        // gives 0, neither more nor less accurate.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // With a 25 m distance setting, a fix more than 100 m less accurate counts as
        // significantly less accurate.
        boolean isSignificantlyLessAccurate = accuracyDelta > 4 * locationParams.getDistance();

        boolean isFromSameProvider = android.text.TextUtils.equals(location.getProvider(), currentBestLocation.getProvider());

        // A more accurate fix always wins here; a newer one wins if not less accurate, or if from
        // the same provider and not significantly worse.
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * Treats GPS as unreachable when neither location permission is granted, SmartLocation has no
     * last fix, or that fix is more than 300000 ms old.
     */
    private boolean getIsGpsUnreachable() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        Location currentLocation = SmartLocation.with(context).location().get().config(LocationParams.NAVIGATION).oneFix().getLastLocation();
        if (currentLocation == null) {
            return true;
        }

        Date currentDate = new Date();
        final long timeDiffInMillis = currentDate.getTime() - currentLocation.getTime();
        final long timeBound = 300000; // 5 min

        if (timeDiffInMillis > timeBound) {
            return true;
        }

        return false;
    }

    /**
     * HighAccuracy maps to HIGH, BalancedPower to MEDIUM, and every other value to LOWEST; a null
     * argument makes the enum switch throw NullPointerException.
     */
    private LocationAccuracy parseAccuracy(UserLocationMethod userLocationMethod) {
        LocationAccuracy accuracy = LocationAccuracy.LOWEST;

        switch (userLocationMethod) {
            case BalancedPower: {
                accuracy = LocationAccuracy.MEDIUM;
                break;
            }
            case HighAccuracy: {
                accuracy = LocationAccuracy.HIGH;
                break;
            }
        }

        return accuracy;
    }

    /**
     * Updates only the cached provider flags; continuous updates are neither started nor stopped
     * here.
     */
    @Subscribe
    public void onEvent(ChangeDeviceLocationModeEvent event) {
        gpsEnabled = event.isGpsEnabled();
        networkEnabled = event.isNetworkEnabled();
    }

    /**
     * Receives the first fix from initialize, which may be null, and each fix accepted by
     * handleLocationChanged.
     */
    public interface Listener {

        void onGeoLocation(Location location);
    }
}
