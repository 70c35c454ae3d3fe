/*
 * Pairs a group with an expiration length in minutes, both stored unchanged.
 */
package com.pelberen.sdk.services.contactsService.events;

import com.pelberen.sdk.models.contacts.Group;

public class GroupExpirationEvent {

    public final Group group;
    public final int ExpirationInMinutes;

    public GroupExpirationEvent(Group group, int expirationInMinutes) {
        this.group = group;
        ExpirationInMinutes = expirationInMinutes;
    }
}
