package com.pelberen.sdk.services.xmpp.events;

import com.pelberen.sdk.models.contacts.Camera;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.User;

import java.util.ArrayList;

/**
 * Immutable event carrying separate lists of users, groups and cameras. It has the same field
 * layout as the add-contacts event. Each list is stored by reference.
 */
public class XmppOnRosterLoadedEvent {
    public final ArrayList<User> Users;
    public final ArrayList<Group> Groups;
    public final ArrayList<Camera> Cameras;

    public XmppOnRosterLoadedEvent(ArrayList<User> Users, ArrayList<Group> Groups, ArrayList<Camera> Cameras) {
        this.Users = Users;
        this.Groups = Groups;
        this.Cameras = Cameras;
    }
}
