/*
 * Carries current User and Group lists plus lists of removed users and groups. It is built either
 * with just the current lists or with all four.
 */
package com.vellerex.italk.gui.events;

import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.User;

import java.util.ArrayList;
import java.util.List;

public class UIContactsChangedEvent {
    private final List<User> UserList;
    private final List<Group> GroupList;
    private final List<User> RemovedUsers;
    private final List<Group> RemovedGroups;

    /**
     * The removed lists start as new empty ArrayLists, so with this constructor getRemovedUsers
     * and getRemovedGroups return empty lists rather than null.
     */
    public UIContactsChangedEvent(List<User> users, List<Group> groups) {
        UserList = users;
        GroupList = groups;
        RemovedUsers = new ArrayList<>();
        RemovedGroups = new ArrayList<>();
    }

    /**
     * Stores all four references exactly as given, so null removed lists stay null here.
     */
    public UIContactsChangedEvent(List<User> users, List<Group> groups, List<User> removedUsers, List<Group> removedGroups) {
        UserList = users;
        GroupList = groups;
        RemovedUsers = removedUsers;
        RemovedGroups = removedGroups;
    }

    public List<User> getUserList() {
        return UserList;
    }

    public List<Group> getGroupList() {
        return GroupList;
    }

    public List<User> getRemovedUsers() {
        return RemovedUsers;
    }

    public List<Group> getRemovedGroups() {
        return RemovedGroups;
    }
}
