/*
 * Carries the newly added User and Group lists side by side. The constructor keeps both caller
 * references, so either getter returns null if null was passed, and the two lists are independent
 * of each other.
 */
package com.vellerex.italk.gui.events;

import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.User;

import java.util.List;

public class UIContactsAddedEvent {
    private final List<User> NewUsers;
    private final List<Group> NewGroups;

    public UIContactsAddedEvent(List<User> newUsers, List<Group> newGroups) {
        NewUsers = newUsers;
        NewGroups = newGroups;
    }

    public List<User> getNewUsers() {
        return NewUsers;
    }

    public List<Group> getNewGroups() {
        return NewGroups;
    }
}
