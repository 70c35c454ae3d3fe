/*
 * Wraps a list of group member presence updates. The reference is stored directly, so the sender
 * and subscribers share the same list.
 */
package com.pelberen.sdk.services.xmpp.events;

import com.pelberen.sdk.models.presence.GroupMemberPresenceUpdate;

import java.util.ArrayList;

public class XmppGroupMembersPresenceChangeEvent {

    public final ArrayList<GroupMemberPresenceUpdate> groupMemberPresenceUpdates;

    public XmppGroupMembersPresenceChangeEvent(ArrayList<GroupMemberPresenceUpdate> groupMemberPresenceUpdates) {
        this.groupMemberPresenceUpdates = groupMemberPresenceUpdates;
    }
}
