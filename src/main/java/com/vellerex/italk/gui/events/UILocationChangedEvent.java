/*
 * Carries one Location as passed in, so readers get the same object the creator holds.
 */
package com.vellerex.italk.gui.events;

import android.location.Location;

public class UILocationChangedEvent {
    private final Location Location;

    public UILocationChangedEvent(Location location) {
        Location = location;
    }

    public Location getLocation() {
        return Location;
    }
}
