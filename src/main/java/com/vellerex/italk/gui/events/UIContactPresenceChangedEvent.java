/*
 * Carries a map from String keys to UserPresenceUpdateModel values, keeping the caller's instance.
 * Hashtable synchronizes each call and rejects null keys and null values.
 */
package com.vellerex.italk.gui.events;

import com.pelberen.sdk.models.UserPresenceUpdateModel;

import java.util.Hashtable;

public class UIContactPresenceChangedEvent {
    private final Hashtable<String, UserPresenceUpdateModel> presenceMap;

    public UIContactPresenceChangedEvent(Hashtable<String, UserPresenceUpdateModel> presenceMap) {
        this.presenceMap = presenceMap;
    }

    public Hashtable<String, UserPresenceUpdateModel> getPresenceMap() {
        return presenceMap;
    }
}
