/*
 * Immutable event holding the one contact given at construction.
 */
package com.pelberen.sdk.services.voipService.events;

import com.pelberen.sdk.models.contacts.Contact;

public class ActivePttChangedEvent {



    public final Contact contact;

    public ActivePttChangedEvent(Contact contact) {
        this.contact = contact;
    }
}
