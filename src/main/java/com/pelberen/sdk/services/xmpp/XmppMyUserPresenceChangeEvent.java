/*
 * Immutable event pairing the local user's new Presence with the previous one. The
 * changeFromServer flag tells subscribers whether the change arrived from the server.
 */
package com.pelberen.sdk.services.xmpp;

import com.pelberen.sdk.models.presence.Presence;

public class XmppMyUserPresenceChangeEvent {
    public final Presence presence;
    public final Presence previousPresence;
    public final boolean changeFromServer;

    public XmppMyUserPresenceChangeEvent(Presence presence, Presence previousPresence, boolean changeFromServer) {
        super();
        this.presence = presence;
        this.previousPresence = previousPresence;
        this.changeFromServer = changeFromServer;
    }
}
