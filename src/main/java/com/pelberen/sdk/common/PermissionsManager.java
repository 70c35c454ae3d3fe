/*
 * Tracks which runtime permissions the app holds and lists the ones still missing.
 * getMissedPermissions first refreshes cached grants for fine location, phone state and, from
 * Android M on, the battery-optimization exemption, then adds each denied one to the result. When
 * fine location changes from not granted to granted during a refresh, the location service is
 * notified. isPublishLocationAllowed combines foreground and background location grants with the
 * background flag set through setIsApplicationInBackground.
 */
package com.pelberen.sdk.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.pelberen.sdk.services.Location.LocationService;
import com.pelberen.sdk.services.contactsService.ContactsService;
import com.pelberen.sdk.services.sip.SipService;

import java.util.ArrayList;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

public class PermissionsManager {
    ContactsService contactsService;

    LocationService locationService;

    SipService sipService;

    Context context;

    private boolean firstRead = true;
    private boolean location;
    private boolean phone;
    private boolean battery;
    private boolean isApplicationInBackground = false;

    private void refreshPermissions(boolean withBackgroundPermissions) {
        // Reads the cached value before it is overwritten; it starts false, so the first refresh
        // that finds location granted also notifies.
        boolean locationPermissionWasDenied = !location;
        location = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PERMISSION_GRANTED;
        phone = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PERMISSION_GRANTED;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // With withBackgroundPermissions false this is false, so getMissedPermissions then
            // always lists the exemption on M and later.
            battery = withBackgroundPermissions && ContextCompat.checkSelfPermission(context, Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) == PERMISSION_GRANTED;
        } else {
            // Before M the exemption does not exist, so it counts as granted.
            battery = true;
        }

        if (locationPermissionWasDenied && location && locationService != null) {
            locationService.locationPermissionGranted();
        }

        firstRead = false;
    }

    public String[] getMissedPermissions(boolean withBackgroundPermissions) {
        ArrayList<String> permissions = new ArrayList<>();

        refreshPermissions(withBackgroundPermissions);

        if (!location) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (!phone) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!battery) {
                permissions.add(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            }
        }

        // The list is copied into an array of the exact size; with every permission granted the
        // result is empty, not null.
        String[] missedPermissions = new String[permissions.size()];
        missedPermissions = permissions.toArray(missedPermissions);

        return missedPermissions;
    }

    public boolean getLocationPermission() {
       // Cached from the last refresh; false until getMissedPermissions has run.
       return location;
    }

    public boolean getForegroundLocationPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PERMISSION_GRANTED;
    }

    public boolean getBackgroundLocationPermission() {
        // Android Q added a separate background location permission; before it the foreground
        // grant covers both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }

        return getForegroundLocationPermission();
    }

    public boolean isPublishLocationAllowed() {
        // Example: foreground granted, background denied and app in background gives false; the
        // same grants with the app in foreground give true.
        return (getForegroundLocationPermission() && !isApplicationInBackground) || getBackgroundLocationPermission();
    }

    public void setIsApplicationInBackground(Boolean applicationInBackground) {
        isApplicationInBackground = applicationInBackground;
    }

    public boolean getWriteToStoragePermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PERMISSION_GRANTED;
    }
}
