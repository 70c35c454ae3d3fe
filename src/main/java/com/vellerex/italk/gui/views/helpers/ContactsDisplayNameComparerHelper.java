package com.vellerex.italk.gui.views.helpers;

import com.pelberen.sdk.models.contacts.Contact;

import java.util.Comparator;

public class ContactsDisplayNameComparerHelper implements Comparator<Contact> {

    @Override
    public int compare(Contact currentContact, Contact otherContact) {
        // A null contact sorts before any other contact. A null display name throws from toUpperCase.
        if (currentContact == null || otherContact == null)
            return currentContact == otherContact ? 0 : (currentContact == null ? -1 : 1);

        // Case-insensitive natural order of the display names
        return StringHelper.NaturalStringCompare(currentContact.getDisplayName().toUpperCase(), otherContact.getDisplayName().toUpperCase());
    }
}
