/*
 * Enumerates contact list kinds, from online-only lists to map-based ones.
 */
package com.vellerex.italk.gui.models;

public enum ContactsFragmentType {
    Online,
    Groups,
    Users,
    MessagingContacts,
    OnlineWithoutStandby,
    AllContactsOnlineFirst,
    MapClusterContacts,
    MapContacts,
}
