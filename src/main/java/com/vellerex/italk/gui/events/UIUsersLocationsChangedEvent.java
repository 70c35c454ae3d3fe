package com.vellerex.italk.gui.events;

import com.pelberen.sdk.models.location.UserLocationUpdate;

import java.util.ArrayList;

/**
 * The location updates of users, one entry per user. The list is held as given.
 */
public class UIUsersLocationsChangedEvent {
    private final ArrayList<UserLocationUpdate> locationUpdates;

    public UIUsersLocationsChangedEvent(ArrayList<UserLocationUpdate> locationUpdates) {
        this.locationUpdates = locationUpdates;
    }

    public ArrayList<UserLocationUpdate> getLocationUpdates() {
        return locationUpdates;
    }
}
