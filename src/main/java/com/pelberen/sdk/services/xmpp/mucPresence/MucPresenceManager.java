/*
 * Keeps one manager per XMPP connection that installs the parser for pelberen:muc:presence replies
 * and offers a blocking call that fetches a room's member presences. The static block creates a
 * manager as each connection is made, so the provider and the disco feature are already in place
 * before a request goes out.
 */
package com.pelberen.sdk.services.xmpp.mucPresence;

import android.text.TextUtils;

import java.util.Map;
import java.util.WeakHashMap;

import org.jivesoftware.smack.ConnectionCreationListener;
import org.jivesoftware.smack.Manager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPConnectionRegistry;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;

public class MucPresenceManager extends Manager {
    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "pelberen:muc:presence";

    private static final Map<XMPPConnection, MucPresenceManager> INSTANCES = new WeakHashMap<>();

    static {
        XMPPConnectionRegistry.addConnectionCreationListener(new ConnectionCreationListener() {
            public void connectionCreated(XMPPConnection connection) {
                MucPresenceManager.getInstanceFor(connection);
            }
        });
    }

    private MucPresenceManager(XMPPConnection connection) {
        super(connection);

        ServiceDiscoveryManager.getInstanceFor(connection).addFeature(NAMESPACE);

        // The provider registry is global, so the old entry is removed first and each connection's
        // manager installs a fresh MucPresenceProvider for the same element and namespace.
        ProviderManager.removeIQProvider(ELEMENT, NAMESPACE);
        ProviderManager.addIQProvider(ELEMENT, NAMESPACE, new MucPresenceProvider());
    }

    /**
     * synchronized guards the WeakHashMap, which is not thread-safe, so two threads cannot create
     * two managers for one connection.
     */
    public static synchronized MucPresenceManager getInstanceFor(XMPPConnection connection) {
        MucPresenceManager mucPresenceManager = INSTANCES.get(connection);

        if (mucPresenceManager == null) {
            mucPresenceManager = new MucPresenceManager(connection);
            INSTANCES.put(connection, mucPresenceManager);
        }

        return mucPresenceManager;
    }

    public MucPresence loadMucPresence(String mucBareJid) throws SmackException.NoResponseException, XMPPException.XMPPErrorException, SmackException.NotConnectedException, InterruptedException {
        // A null or empty jid returns null without sending anything.
        if (TextUtils.isEmpty(mucBareJid)) {
            return null;
        }
        MucPresence mucPresence = new MucPresence(mucBareJid);
        // Blocks until the reply comes: a timeout throws NoResponseException and an error reply
        // throws XMPPErrorException. The cast relies on MucPresenceProvider having parsed the
        // reply.
        return (MucPresence) connection().createStanzaCollectorAndSend(mucPresence).nextResultOrThrow();
    }
}
