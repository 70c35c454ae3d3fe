/*
 * Immutable event carrying separate lists of users, groups and cameras. It has the same shape as
 * the roster-loaded event. Each list is stored as given, and a sender may pass an empty list for
 * any kind.
 */
package com.pelberen.sdk.services.xmpp.events;

import com.pelberen.sdk.models.contacts.Camera;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.User;

import java.util.ArrayList;

public class XmppAddContactsEvent {
    public final ArrayList<User> Users;
    public final ArrayList<Group> Groups;
    public final ArrayList<Camera> Cameras;

    public XmppAddContactsEvent(ArrayList<User> Users, ArrayList<Group> Groups, ArrayList<Camera> Cameras) {
        this.Users = Users;
        this.Groups = Groups;
        this.Cameras = Cameras;
    }
}
