/*
 * Pairs a Group with an expiration count in minutes. Both are public final fields, with no
 * getters.
 */
package com.vellerex.italk.gui.events;

import com.pelberen.sdk.models.contacts.Group;

public class UIGroupExpirationEvent {
    public final Group Group;
    public final int ExpirationInMinutes;

    public UIGroupExpirationEvent(Group group, int expirationInMinutes) {
        Group = group;
        ExpirationInMinutes = expirationInMinutes;
    }
}
