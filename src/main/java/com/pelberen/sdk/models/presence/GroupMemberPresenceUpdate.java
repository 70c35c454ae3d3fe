/*
 * Immutable holder that pairs a Presence with the group and member it belongs to; the constructor
 * fixes all three values and the getters only read them afterwards.
 */
package com.pelberen.sdk.models.presence;

/**
 * Represnets an presence update of a certain group member
 */
public class GroupMemberPresenceUpdate {
    private Presence presence;
    private String groupId;
    private String   memberId;

    /**
     * Arguments come in the order group, member, then presence, which differs from the field
     * order; none of them is checked for null.
     */
    public GroupMemberPresenceUpdate(String groupId, String memberId, Presence presence) {
        this.groupId = groupId;
        this.memberId = memberId;
        this.presence = presence;
    }

    public Presence getPresence() {
        return presence;
    }
    public String getGroupId()  {
        return groupId;
    }
    public String getMemberId() { return memberId; }
}
