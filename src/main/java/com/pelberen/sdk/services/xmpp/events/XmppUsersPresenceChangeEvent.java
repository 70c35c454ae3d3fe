package com.pelberen.sdk.services.xmpp.events;

import com.pelberen.sdk.models.presence.Presence;

import java.util.Hashtable;

/**
 * Immutable event carrying a presence map keyed by string. The map is stored by reference.
 */
public class XmppUsersPresenceChangeEvent {
    public final Hashtable<String, Presence> presenceMap;


    public XmppUsersPresenceChangeEvent(Hashtable<String, Presence> presenceMap) {
        this.presenceMap = presenceMap;
    }
}
