/*
 * Carries the users, groups and cameras newly added to the contacts. Each list is stored as given,
 * so only the references are final, not the list contents.
 */
package com.pelberen.sdk.services.contactsService.events;

import com.pelberen.sdk.models.contacts.Camera;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.User;

import java.util.List;

public class ContactsAddedEvent
{
    public final List<User> NewUsers;
    public final List<Group> NewGroups;
    public final List<Camera> NewCameras;

    public ContactsAddedEvent(List<User> newUsers, List<Group> newGroups, List<Camera> newCameras) {
        this.NewUsers = newUsers;
        this.NewGroups = newGroups;
        this.NewCameras = newCameras;
    }
}
