/*
 * Carries the removed User and Group lists. Both references are stored exactly as passed, so a
 * null, empty or later-modified list reaches readers unchanged.
 */
package com.vellerex.italk.gui.events;

import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.User;

import java.util.List;

public class UIContactsRemovedEvent {
    private final List<User> RemovedUsers;
    private final List<Group> RemovedGroups;

    public UIContactsRemovedEvent(List<User> removedUsers, List<Group> removedGroups) {
        RemovedUsers = removedUsers;
        RemovedGroups = removedGroups;
    }

    public List<User> getRemovedUsers() {
        return RemovedUsers;
    }

    public List<Group> getRemovedGroups() {
        return RemovedGroups;
    }
}
