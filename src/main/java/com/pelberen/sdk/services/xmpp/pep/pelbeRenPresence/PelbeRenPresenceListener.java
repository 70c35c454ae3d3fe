/*
 * Callback that receives an XmppPelbeRenPresence for one bare JID.
 */
package com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence;

import org.jxmpp.jid.BareJid;

public interface PelbeRenPresenceListener {
    void onPelbeRenPresenceUpdated(BareJid bareJid, XmppPelbeRenPresence xmppPelbeRenPresence);
}
