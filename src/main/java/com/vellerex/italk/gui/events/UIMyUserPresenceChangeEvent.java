/*
 * Holds the new Presence and the previous one as public final fields, so readers can compare the
 * two values.
 */
package com.vellerex.italk.gui.events;

import com.pelberen.sdk.models.presence.Presence;

public class UIMyUserPresenceChangeEvent {
    public final Presence presence;
    public final Presence previousPresence;

    public UIMyUserPresenceChangeEvent(Presence presence, Presence previousPresence) {
        this.presence = presence;
        this.previousPresence = previousPresence;
    }
}
