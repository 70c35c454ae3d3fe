/*
 * Wraps a list of user location updates. The list is stored by reference, not copied.
 */
package com.pelberen.sdk.services.xmpp.events;

import com.pelberen.sdk.models.location.UserLocationUpdate;

import java.util.ArrayList;

public class UsersLocationsChangedEvent {
    public final ArrayList<UserLocationUpdate> locationUpdates;
    public UsersLocationsChangedEvent(ArrayList<UserLocationUpdate> locationUpdates) {
        this.locationUpdates = locationUpdates;
    }
}
