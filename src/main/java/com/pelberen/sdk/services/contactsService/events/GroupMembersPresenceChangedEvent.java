/*
 * Carries a list of group member presence updates. The reference is final and stored without
 * copying, so later changes made by the sender show through.
 */
package com.pelberen.sdk.services.contactsService.events;

import com.pelberen.sdk.models.presence.GroupMemberPresenceUpdate;

import java.util.ArrayList;

public class GroupMembersPresenceChangedEvent {

    public final ArrayList<GroupMemberPresenceUpdate> groupMemberPresenceUpdates;

    public GroupMembersPresenceChangedEvent(ArrayList<GroupMemberPresenceUpdate> groupMemberPresenceUpdates) {
        this.groupMemberPresenceUpdates = groupMemberPresenceUpdates;
    }
}
