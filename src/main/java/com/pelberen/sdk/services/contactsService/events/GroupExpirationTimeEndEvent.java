/*
 * Wraps one group in a public mutable field. getGroupAsArray builds a fresh one-element list on
 * each call, and that list holds null if Group is null.
 */
package com.pelberen.sdk.services.contactsService.events;

import com.pelberen.sdk.models.contacts.Group;

import java.util.ArrayList;

public class GroupExpirationTimeEndEvent
{

    public Group Group;

    public GroupExpirationTimeEndEvent(Group group)
    {
        Group = group;
    }

    public ArrayList<Group> getGroupAsArray()
    {
        ArrayList<Group> groupArrayList = new ArrayList<>();
        groupArrayList.add(Group);
        return groupArrayList;
    }

}
