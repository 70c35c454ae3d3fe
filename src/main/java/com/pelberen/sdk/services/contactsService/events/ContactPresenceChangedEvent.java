/*
 * Carries a table of presence updates keyed by string, stored by reference without copying.
 */
package com.pelberen.sdk.services.contactsService.events;

import com.pelberen.sdk.models.UserPresenceUpdateModel;

import java.util.Hashtable;

public class ContactPresenceChangedEvent {

    public final Hashtable<String,UserPresenceUpdateModel> presenceMap;

    public ContactPresenceChangedEvent(Hashtable<String, UserPresenceUpdateModel> presenceMap) {
        this.presenceMap = presenceMap;
    }
}
