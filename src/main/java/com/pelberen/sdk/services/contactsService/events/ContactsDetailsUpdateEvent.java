/*
 * Carries the set of string keys of contacts whose details were updated.
 */
package com.pelberen.sdk.services.contactsService.events;

import java.util.HashSet;

public class ContactsDetailsUpdateEvent {

    public final HashSet<String> updateContactKeys;

    public ContactsDetailsUpdateEvent(HashSet<String> updateContactKeys) {
        this.updateContactKeys = updateContactKeys;
    }
}
