/*
 * Wraps a list of presence updates. The list reference is stored as given, so later changes made
 * by the sender are visible to subscribers.
 */
package com.pelberen.sdk.services.xmpp.events;

import com.pelberen.sdk.models.presence.UserPelbeRenPresenceUpdate;

import java.util.ArrayList;

public class PelbeRenPresencesChangedEvent
{
    public final ArrayList<UserPelbeRenPresenceUpdate> presenceUpdates;


    public PelbeRenPresencesChangedEvent(ArrayList<UserPelbeRenPresenceUpdate> presenceUpdates) {
        this.presenceUpdates = presenceUpdates;
    }
}
