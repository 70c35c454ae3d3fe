/*
 * Exposes its list of GroupMemberPresenceUpdate items as a public field that is not final, so any
 * holder can replace the list after construction.
 */
package com.vellerex.italk.gui.events;

import com.pelberen.sdk.models.presence.GroupMemberPresenceUpdate;

import java.util.ArrayList;

public class UIGroupMembersPresenceChangedEvent {
    public ArrayList<GroupMemberPresenceUpdate> groupMemberPresenceUpdates;

    public UIGroupMembersPresenceChangedEvent(ArrayList<GroupMemberPresenceUpdate> groupMemberPresenceUpdates){
        this.groupMemberPresenceUpdates = groupMemberPresenceUpdates;
    }
}
