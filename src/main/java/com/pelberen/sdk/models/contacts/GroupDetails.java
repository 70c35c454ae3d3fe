/*
 * A mutable bean for one group as exchanged with the server. members and newMembers start as empty
 * lists, and getters return those same lists, not copies. The primitive fields default to false or
 * 0 until set, and expirationTime stays null unless a caller sets it.
 */
package com.pelberen.sdk.models.contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * A group as the REST server reads and writes it (GET/POST/PUT /groups/). expirationTime is
 * "yyyy-MM-dd HH:mm:ss" in UTC, or null for no expiration.
 */
@SuppressWarnings("deprecation")
public class GroupDetails {
    private String groupId;
    private String organizationId;
    private String displayName;
    private String description;
    private String serviceType;
    private String groupType;
    private boolean active;
    private int priority;
    private boolean pttLocking;
    /**
     * Kept as text; this class never parses or checks its format.
     */
    private String expirationTime;
    /**
     * Starts empty; setMembers can replace it with any list, including null.
     */
    private List<GroupMember> members = new ArrayList<>();
    private List<GroupMember> newMembers = new ArrayList<>();

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isPttLocking() {
        return pttLocking;
    }

    public void setPttLocking(boolean pttLocking) {
        this.pttLocking = pttLocking;
    }

    public String getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(String expirationTime) {
        this.expirationTime = expirationTime;
    }

    /**
     * The live list, so callers add members to it directly.
     */
    public List<GroupMember> getMembers() {
        return members;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes by either side show in both;
     * passing null makes getMembers return null.
     */
    public void setMembers(List<GroupMember> members) {
        this.members = members;
    }

    /**
     * With no setter, this list is filled only through the reference returned here.
     */
    public List<GroupMember> getNewMembers() {
        return newMembers;
    }

    /**
     * One member of a group, named by its user id.
     */
    public static class GroupMember {
        /**
         * Set only by the constructor; the member class offers no getter or setter for it.
         */
        private String userId;

        public GroupMember(String userId) {
            this.userId = userId;
        }
    }
}
