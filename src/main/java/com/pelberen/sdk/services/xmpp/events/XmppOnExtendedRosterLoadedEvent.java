/*
 * Holds extended roster data keyed by string and read through a getter. Unlike most events here,
 * the field is package-private and not final, so code in this package can replace it.
 */
package com.pelberen.sdk.services.xmpp.events;

import com.pelberen.sdk.models.userProfile.UserExtendedData;

import java.util.Hashtable;

public class XmppOnExtendedRosterLoadedEvent {
    Hashtable<String, UserExtendedData> extendedRosterData;
    public XmppOnExtendedRosterLoadedEvent(Hashtable<String, UserExtendedData> extendedRosterData) {
        this.extendedRosterData = extendedRosterData;
    }

    public Hashtable<String, UserExtendedData> getExtendedRosterData() {
        return extendedRosterData;
    }
}
