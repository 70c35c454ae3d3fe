package com.pelberen.sdk.services.xmpp.usersPresence;

import java.util.Map;
import java.util.WeakHashMap;

import org.jivesoftware.smack.Manager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPConnectionRegistry;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;

/**
 * One manager per connection. It announces the presence feature and owns the request for online
 * presences.
 */
public class UsersPresenceManager extends Manager {

    public static final String ELEMENT = "query";
    public static final String NAMESPACE = "pelberen:online:presence";

    /**
     * Map of Connection to active instances.
     */
    private static final Map<XMPPConnection, UsersPresenceManager> INSTANCES =
            new WeakHashMap<>();

    static {
        // Every connection gets a manager as soon as it is created, so the feature and provider
        // are in place before any query.
        XMPPConnectionRegistry.addConnectionCreationListener(UsersPresenceManager::getInstanceFor);
    }

    /**
     * Retrieve a manager for the connection passed in as argument
     *
     * @param connection the connection
     * @return the manager associated with the connection.
     */
    public static synchronized UsersPresenceManager getInstanceFor(XMPPConnection connection) {
        // Synchronized so that two threads can't both miss here and create two managers. The weak
        // keys drop an entry once its connection is no longer referenced.
        UsersPresenceManager usersPresenceManager = INSTANCES.get(connection);
        if (usersPresenceManager == null) {
            usersPresenceManager = new UsersPresenceManager(connection);
            INSTANCES.put(connection, usersPresenceManager);
        }
        return usersPresenceManager;
    }

    /**
     * Creates a new users presence manager, announces the feature and
     * registers the provider for its IQ results.
     */
    private UsersPresenceManager(XMPPConnection connection) {
        super(connection);
        ServiceDiscoveryManager sdm = ServiceDiscoveryManager.getInstanceFor(connection);
        sdm.addFeature(NAMESPACE);

        // The provider registry is shared by all connections. Removing first replaces whatever was
        // registered under this element and namespace, and each new connection registers again.
        ProviderManager.removeIQProvider(ELEMENT, NAMESPACE);
        ProviderManager.addIQProvider(ELEMENT, NAMESPACE, new UsersPresenceProvider());
    }

    /**
     * Requests the online presences of the users.
     *
     * @return the users presence result.
     */
    public UsersPresence loadUsersPresence() throws SmackException.NoResponseException, XMPPException.XMPPErrorException, SmackException.NotConnectedException, InterruptedException {
        UsersPresence iq = new UsersPresence();
        // Blocks until the matching result arrives. An error reply throws XMPPErrorException, and
        // no reply within the timeout throws NoResponseException.
        return connection().createStanzaCollectorAndSend(iq).nextResultOrThrow();
    }
}
