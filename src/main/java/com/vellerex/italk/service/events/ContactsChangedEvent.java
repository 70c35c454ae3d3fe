/*
 * Event that carries the lists of users, groups and cameras that changed, and separately the lists
 * of those that were removed.
 */
package com.vellerex.italk.service.events;

import com.pelberen.sdk.models.contacts.Camera;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.User;

import java.util.ArrayList;
import java.util.List;

public class ContactsChangedEvent {

    public final List<User> Users;

    public final List<Group>  Groups;

    public final List<Camera>  Cameras;

    public final List<User> RemovedUsers;
    public final List<Group>  RemovedGroups;
    public final List<Camera>  RemovedCameras;

    /**
     * For changes with no removals, the removed lists are set to new empty lists, so consumers can
     * iterate them without null checks.
     */
    public ContactsChangedEvent(List<User> users, List<Group> groups, List<Camera> cameras) {
        this.Users = users;
        this.Groups = groups;
        this.Cameras = cameras;
        this.RemovedUsers = new ArrayList<>();
        this.RemovedGroups = new ArrayList<>();
        this.RemovedCameras = new ArrayList<>();
    }

    /**
     * Stores all six passed lists as given. Nothing is replaced, so a null argument stays null in
     * the matching field.
     */
    public ContactsChangedEvent(List<User> users, List<Group> groups, List<Camera> cameras, List<User> removedUsers,
                                List<Group> removedGroups, List<Camera>removedCameras) {
        this.Users = users;
        this.Groups = groups;
        this.Cameras = cameras;
        this.RemovedUsers = removedUsers;
        this.RemovedGroups = removedGroups;
        this.RemovedCameras = removedCameras;
    }

}
