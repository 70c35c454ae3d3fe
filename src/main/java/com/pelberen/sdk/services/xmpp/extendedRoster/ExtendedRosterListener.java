/*
 * Callbacks from ExtendedRoster with the JIDs of entries first seen or changed by a reload or a
 * push.
 */
package com.pelberen.sdk.services.xmpp.extendedRoster;

import java.util.Collection;

import org.jxmpp.jid.Jid;

public interface ExtendedRosterListener
{
    public void extendedRosterEntriesAdded(Collection<Jid> addresses);

    public void extendedRosterEntriesUpdated(Collection<Jid> addresses);

}
