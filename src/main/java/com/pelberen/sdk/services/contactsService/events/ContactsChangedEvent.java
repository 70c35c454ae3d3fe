/*
 * Reports the current users, groups and cameras plus those removed, as six final list references
 * stored as passed in.
 */
package com.pelberen.sdk.services.contactsService.events;

import com.pelberen.sdk.models.contacts.Camera;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.User;

import java.util.ArrayList;
import java.util.List;

public class ContactsChangedEvent {

    public final List<User> Users;
    public final List<Group> Groups;
    public final List<Camera> Cameras;
    public final List<User> RemovedUsers;
    public final List<Group> RemovedGroups;
    public final List<Camera> RemovedCameras;

    /**
     * Use this for updates without removals. The three removed lists start as new empty
     * ArrayLists, so readers can iterate them without null checks.
     */
    public ContactsChangedEvent(List<User> users, List<Group> groups, List<Camera> cameras) {
        Users = users;
        Groups = groups;
        Cameras = cameras;
        RemovedUsers= new ArrayList<>();
        RemovedGroups= new ArrayList<>();
        RemovedCameras=new ArrayList<>();
    }

    /**
     * Stores all six lists as given; passing null leaves that field null.
     */
    public ContactsChangedEvent(List<User> users, List<Group> groups, List<Camera> cameras,
                                List<User> removedUsers, List<Group> removedGroups, List<Camera> removedCameras) {
        Users = users;
        Groups = groups;
        Cameras = cameras;
        RemovedUsers=removedUsers;
        RemovedGroups=removedGroups;
        RemovedCameras=removedCameras;

    }
}
