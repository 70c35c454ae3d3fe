/*
 * Merges GPS fixes and Wi-Fi indoor fixes into one current location and publishes it as a sticky
 * LocationChangedEvent. initialize() passes this object as the listener to both managers and
 * registers it on the GENERAL and XMPP event buses. start() and stop() switch both managers
 * together, guarded by the started flag. Indoor fixes take priority: while the last location is
 * indoor, GPS updates are ignored until the indoor side reports null, and that null is replaced
 * with the GPS manager's last fix. Settings, account and presence events decide whether tracking
 * runs.
 */
package com.pelberen.sdk.services.Location;

import android.content.Context;
import android.location.Location;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.http.HttpManager;
import com.pelberen.sdk.models.EventBusType;
import com.pelberen.sdk.models.GpsStatus;
import com.pelberen.sdk.models.SettingsModel;
import com.pelberen.sdk.models.location.ExtendLocation;
import com.pelberen.sdk.models.location.UserLocationMethod;
import com.pelberen.sdk.services.events.SettingsChangedEvent;
import com.pelberen.sdk.services.generalService.PelbeRenPresenceService;
import com.pelberen.sdk.services.generalService.events.AccountLoadedEvent;
import com.pelberen.sdk.services.generalService.events.LocationChangedEvent;
import com.pelberen.sdk.services.xmpp.XmppMyUserPresenceChangeEvent;
import com.pelberen.sdk.utils.SdkEventBusProvider;

import org.greenrobot.eventbus.Subscribe;

public class LocationService implements IndoorLocationManager.Listener, GpsLocationManager.Listener {
    private static final String LOG_TAG = "LocationService";

    private boolean started;

    /**
     * Kept across stop(), whereas lastPublicLocation is cleared there.
     */
    private ExtendLocation lastLocation;
    private ExtendLocation lastPublicLocation;
    Context context;
    PelbeRenPresenceService presenceService;
    GpsLocationManager gpsLocationManager;
    IndoorLocationManager indoorLocationManager;
    HttpManager httpManager;
    private SettingsModel settingsModel;

    public void initialize(SettingsModel settingsModel) {
        this.settingsModel = settingsModel;
        gpsLocationManager.initialize(this, settingsModel);
        indoorLocationManager.initialize(this, settingsModel);

        SdkEventBusProvider.register(this, EventBusType.GENERAL, EventBusType.XMPP);
    }

    public void start() {
        start(false);
    }

    /**
     * The emergency flag reaches only the GPS manager. A second call while already started returns
     * at once, so it cannot change the emergency mode of a running service.
     */
    public void start(boolean emergency) {
        if (started) {
            return;
        }

        started = true;
        gpsLocationManager.start(emergency);
        indoorLocationManager.start();
    }

    public void stop() {
        if (!started) {
            return;
        }
        Logger.debug(LOG_TAG, "stop()");

        gpsLocationManager.stop();
        indoorLocationManager.stop();
        lastPublicLocation = null;
        started = false;
        Logger.debug(LOG_TAG, "stop() publishing empty location");
        // A sticky null event, so subscribers that register later also see that no location is
        // available.
        SdkEventBusProvider.get().postSticky(new LocationChangedEvent(null));
    }

    public boolean getLocationIsEnabled() {
        return gpsLocationManager.getLocationIsEnabled();
    }

    public ExtendLocation getLastLocation() {
        return lastLocation;
    }

    public ExtendLocation getLastPublicLocation() {
        return lastPublicLocation;
    }

    public Location getHighAccuracyLocation() {
        return gpsLocationManager.getHighAccuracyLocation();
    }

    /**
     * Blocks on an HTTP request to OpenStreetMap's Nominatim reverse endpoint and returns its
     * display_name. It returns null when that field is absent or when the response cannot be
     * parsed.
     */
    public String reverseGeocode(double latitude, double longitude) {
        // %s formats each double with Double.toString, e.g. 48.1 becomes "48.1", so the default
        // locale's decimal comma never appears in the query.
        String url = String.format("https://nominatim.openstreetmap.org/reverse.php?format=json&lat=%s&lon=%s", latitude, longitude);
        String response = httpManager.getJSON(url);
        try {
            JsonObject responseObject = new JsonParser().parse(response).getAsJsonObject();
            JsonElement displayName = responseObject.get("display_name");

            if (displayName == null) return null;

            // Every ", no," in the returned name is collapsed to ",".
            return displayName.getAsString().replace(", no,", ",");
        } catch (Exception e) {
            Logger.error("GeneralService", "reverseGeocode exception:", e);
            return null;
        }
    }

    public GpsStatus getGpsStatus() {
        return gpsLocationManager.getGpsStatus();
    }

    public void locationPermissionGranted() {
        gpsLocationManager.locationPermissionGranted();
    }

    private void onLocationChanged(ExtendLocation location) {

        // A null fix while nothing is known yet has nothing to clear, so no event is sent.
        if (location == null && lastLocation == null) return;

        // A fix whose longitude, latitude and accuracy all equal the last one is treated as a
        // duplicate and produces no event.
        if (lastLocation != null && location != null) {
            if (lastLocation.getLongitude() == location.getLongitude() &&
                    lastLocation.getLatitude() == location.getLatitude() &&
                    lastLocation.getAccuracy() == location.getAccuracy())
                return;
        }

        // When location is null and lastLocation is not, this path clears both fields and posts a
        // null event.
        lastLocation = location;
        lastPublicLocation = location;

        SdkEventBusProvider.get().postSticky(new LocationChangedEvent(lastLocation));
    }

    @Override
    public void onIndoorLocation(ExtendLocation location) {
        if (location == null) {
            // An indoor expiry falls back to the GPS manager's last known fix instead of
            // publishing nothing.
            location = new ExtendLocation(gpsLocationManager.getLastLocation());
        }
        onLocationChanged(location);
    }

    @Override
    public void onGeoLocation(Location location) {
        // While the current fix is indoor, GPS updates cannot overwrite it.
        if (lastLocation != null && lastLocation.isIndoor()) return;

        onLocationChanged(new ExtendLocation(location));
    }

    @Subscribe(sticky = true)
    public void onEvent(SettingsChangedEvent event) {
        settingsModel = event.getNewSettingsModel();
        // Managers are reinitialised only when one of these four settings changed; any other
        // change just stores the new model.
        if (settingsModel.getLocationInterval() != event.getOldSettingsModel().getLocationInterval() ||
                settingsModel.getLocationThresholdMeters() != event.getOldSettingsModel().getLocationThresholdMeters() ||
                settingsModel.getUserLocationMethod() != event.getOldSettingsModel().getUserLocationMethod() ||
                settingsModel.isUseLocation() != event.getOldSettingsModel().isUseLocation()) {
            gpsLocationManager.initialize(this, settingsModel);
            indoorLocationManager.initialize(this, settingsModel);

            boolean publishLocation = settingsModel.isUseLocation();
            // Method OFF disables publishing even when useLocation is true.
            if (settingsModel.getUserLocationMethod() == UserLocationMethod.OFF) publishLocation = false;
            if (publishLocation) {
                start();
            } else {
                stop();
            }
        }
    }

    @Subscribe(sticky = true)
    public void onEvent(AccountLoadedEvent event) {
        if (event.getAccount() == null) {
            return;
        }

        // Account events are ignored until settings are known and location is enabled.
        if (settingsModel == null || !settingsModel.isUseLocation()) return;
        if (settingsModel.getUserLocationMethod() == UserLocationMethod.OFF) return;

        if (event.getAccount().getAccountSettings().isLocation()) {
            start();
        } else {
            stop();
        }
    }
    @Subscribe
    public void onEvent(XmppMyUserPresenceChangeEvent event) {

        if (settingsModel == null || !settingsModel.isUseLocation()) return;
        // Presence changes pass their emergency flag into start(); if already started, start
        // returns immediately.
        if(presenceService.isPublishLocation()){
            start(event.presence.isEmergency());
        }else{
            stop();
        }
    }


}
