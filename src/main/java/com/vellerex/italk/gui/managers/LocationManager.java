/*
 * Gives the UI access to the bound service's location data and asks the user to turn on location
 * settings when needed. An isLocationActivationNeeded flag starts true and is cleared when the
 * activation dialog is requested. A device-location-mode event sets it again when a provider that
 * was on goes off, and gpsEnabled and networkEnabled hold the previous mode for that comparison.
 * Service-backed getters return null or false while no service is bound.
 */
package com.vellerex.italk.gui.managers;

import android.app.Activity;
import android.content.IntentSender;
import android.location.Location;

import com.vellerex.italk.gui.events.UIChangeDeviceLocationModeEvent;
import com.vellerex.italk.gui.events.UILocationChangedEvent;
import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LocationManager
{

    /**
     * Starts true; callers read it through getIsLocationActivationNeeded.
     */
    private boolean isLocationActivationNeeded = true;
    ServiceConnectionManager serviceConnectionManager;
    /**
     * Both providers are assumed on until the first mode event arrives, so an initial event that
     * reports GPS off counts as a change.
     */
    boolean gpsEnabled = true;
    boolean networkEnabled = true;

    public LocationManager() {

        EventBus.getDefault().register(this);
    }

    public boolean getIsLocationActivationNeeded() {
        return isLocationActivationNeeded;
    }


    public Location getLastLocation() {

        // Returns null when no service is bound.
        if(serviceConnectionManager.getBoundService() == null)
            return null;

        return serviceConnectionManager.getBoundService().getLocationService().getLastLocation();
    }


    public void showLocationActivationDialog(final Activity activity)  {

        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API).build();

        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Asks for high-accuracy updates every 30 000 ms, at most every 5 000 ms; these values
        // only shape the settings check, and no updates are subscribed here.
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        // The flag is cleared as soon as the check starts, whatever the check's outcome.
        isLocationActivationNeeded = false;
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                // Only RESOLUTION_REQUIRED acts; SUCCESS and SETTINGS_CHANGE_UNAVAILABLE go
                // straight on to the disconnect.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:

                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:


                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(activity, 1000);
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }

                }
                // The client is disconnected once the result has been handled on every branch,
                // including after a failed attempt to start the resolution.
                googleApiClient.disconnect();
            }
        });

    }


    public boolean getLocationIsEnabled()
    {
        // Reports false when no service is bound.
        if(serviceConnectionManager.getBoundService() == null)
            return false;
        return serviceConnectionManager.getBoundService().getLocationService().getLocationIsEnabled();
    }

    @Subscribe(priority = 10, sticky = true)
    public void onEvent(UILocationChangedEvent uiLocationChangedEvent) {

        uiLocationChangedEvent.getLocation();
    }

    @Subscribe(priority = 10, sticky = true)
    public void onEvent(UIChangeDeviceLocationModeEvent uiChangeDeviceLocationModeEvent)
        {
            // If GPS was on and this event reports it off, the flag is set. If GPS was already off
            // and the network goes from on to off, the flag is also set. Turning a provider on
            // never sets the flag.
            if(uiChangeDeviceLocationModeEvent.isGpsEnabled() == false)
            {
                if(gpsEnabled == true) {
                    isLocationActivationNeeded = true;
                }else {
                    if(uiChangeDeviceLocationModeEvent.isNetworkEnabled() == false) {
                        if (networkEnabled == true) {
                            isLocationActivationNeeded = true;
                        }
                    }
                }
            }

            // The mode is stored after the comparison so that the next event is compared against
            // this one.
            gpsEnabled = uiChangeDeviceLocationModeEvent.isGpsEnabled();
            networkEnabled = uiChangeDeviceLocationModeEvent.isNetworkEnabled();
        }
    }
