package com.vellerex.italk.gui.events;

import com.pelberen.sdk.models.presence.UserPelbeRenPresenceUpdate;

import java.util.ArrayList;

/**
 * The extended presence updates of users, one entry per user. The list is held as given.
 */
public class UIUsersPelbeRenPresencesChangedEvent {
    private final ArrayList<UserPelbeRenPresenceUpdate> presenceUpdates;

    public UIUsersPelbeRenPresencesChangedEvent(ArrayList<UserPelbeRenPresenceUpdate> presenceUpdates) {
        this.presenceUpdates = presenceUpdates;
    }

    public ArrayList<UserPelbeRenPresenceUpdate> getPresenceUpdates() {
        return presenceUpdates;
    }
}
