/*
 * Carries the users, groups and cameras removed from the contacts, storing each list reference as
 * given. Removed cameras sit in the lower-case removedCameras field.
 */
package com.pelberen.sdk.services.contactsService.events;

import com.pelberen.sdk.models.contacts.Camera;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.User;

import java.util.List;

public class ContactsRemovedEvent
{
    public final List<User> RemovedUsers;
    public final List<Group> RemovedGroups;
    public final List<Camera> removedCameras;

    public ContactsRemovedEvent(List<User> removedUsers, List<Group> removedGroups,List<Camera> removedCameras) {
        this.RemovedUsers = removedUsers;
        this.RemovedGroups = removedGroups;
        this.removedCameras = removedCameras;
    }


}
