/*
 * A singleton subclass of LocationService that takes its collaborators from their own singletons.
 * The first getInstance_ call builds the instance on the application context and runs init_, which
 * pulls in the presence, GPS, indoor and HTTP singletons before the instance is returned. Later
 * calls return the same object. initialize(settings) must still be called to pass settings to the
 * managers and to register for events.
 */
package com.pelberen.sdk.services.Location;

import android.content.Context;

import com.pelberen.sdk.http.HttpManager_;
import com.pelberen.sdk.services.generalService.PelbeRenPresenceService_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocationService_
    extends LocationService
{

    private Context context_;
    private Object rootFragment_;
    private static LocationService_ instance_;

    private LocationService_(Context context) {
        context_ = context;
    }

    private LocationService_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static LocationService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view notifier is set to null during construction and restored
            // afterwards.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LocationService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        presenceService = PelbeRenPresenceService_.getInstance_(context_);
        gpsLocationManager = GpsLocationManager_.getInstance_(context_);
        indoorLocationManager = IndoorLocationManager_.getInstance_(context_);
        httpManager = HttpManager_.getInstance_(context_);
        context = context_;
    }

}
