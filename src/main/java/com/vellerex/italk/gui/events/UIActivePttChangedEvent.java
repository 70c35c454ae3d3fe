/*
 * Wraps one Contact. The field is not final, but no setter changes it after construction.
 */
package com.vellerex.italk.gui.events;

import com.pelberen.sdk.models.contacts.Contact;

public class UIActivePttChangedEvent {
    private Contact contact;

    public UIActivePttChangedEvent(Contact contact) {
        this.contact = contact;
    }

    public Contact getContact() {
        return contact;
    }
}
