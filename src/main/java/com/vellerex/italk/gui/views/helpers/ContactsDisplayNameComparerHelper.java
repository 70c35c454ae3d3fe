package com.vellerex.italk.gui.views.helpers;

import com.pelberen.sdk.models.contacts.Contact;

import java.util.Comparator;

public class ContactsDisplayNameComparerHelper implements Comparator<Contact> {

    @Override
    public int compare(Contact currentContact, Contact otherContact) {
        // A null contact returns -1. A null display name throws from toUpperCase.
        if (currentContact == null || otherContact == null)
            return -1;

        // Case-insensitive natural order of the display names
        return StringHelper.NaturalStringCompare(currentContact.getDisplayName().toUpperCase(), otherContact.getDisplayName().toUpperCase());
    }
}
