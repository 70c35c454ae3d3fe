package com.pelberen.sdk.services.xmpp.events;

import com.pelberen.sdk.models.contacts.Contact;

import java.util.List;

/**
 * Immutable event carrying a list of contacts. The constructor argument is stored as given.
 */
public class XmppUpdateContactsDetailsEvent {
    public final List<Contact> updateContacts;
    public XmppUpdateContactsDetailsEvent(List<Contact> contacts) {
        updateContacts = contacts;
    }
}
