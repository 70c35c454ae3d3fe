/*
 * Event that exposes one ExtendLocation through a public final field named Location, assigned once
 * in the constructor.
 */
package com.pelberen.sdk.services.generalService.events;

import com.pelberen.sdk.models.location.ExtendLocation;

public class LocationChangedEvent {
    public final ExtendLocation Location;

    public LocationChangedEvent(final ExtendLocation location) {
        this.Location = location;
    }
}
