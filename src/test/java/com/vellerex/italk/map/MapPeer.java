/*
 * Gives a test a second user on its own XMPP connection. signIn connects and logs in without
 * sending presence. The watch methods register listeners that gather incoming stanzas into
 * thread-safe lists the test polls. presence makes the user available, and publish puts a device
 * status on the user's own PEP node. Watchers should be registered before presence or publish, so
 * nothing that arrives earlier is lost. close disconnects, which lets tests hold peers in
 * try-with-resources.
 */
package com.vellerex.italk.map;

import android.location.Location;

import com.pelberen.sdk.models.location.ExtendLocation;
import com.pelberen.sdk.models.presence.PelbeRenPresence;
import com.pelberen.sdk.models.presence.PresenceMode;
import com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence.PelbeRenPresenceHelper;
import com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence.XmppPelbeRenPresence;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.pep.PEPManager;
import org.jivesoftware.smackx.pubsub.ItemsExtension;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.PubSubManager;

import java.io.FileInputStream;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Properties;

/**
 * Another data-file user on its own XMPP connection (plain smack): its presence, and its device
 * status with its position published on the device-status PEP node as the SDK publishes its own.
 */
final class MapPeer implements AutoCloseable {

    final XMPPTCPConnection connection;
    /**
     * The status published last. publish converts each new status against it, and it is null
     * before the first call.
     */
    private PelbeRenPresence last;

    private MapPeer(XMPPTCPConnection connection) {
        this.connection = connection;
    }

    static MapPeer signIn(String userId, String password) throws Exception {
        Properties endpoints = new Properties();
        // The endpoints file from the local server's run directory is read again on every sign-in.
        try (FileInputStream in = new FileInputStream("stubs/server/run/endpoints.properties")) {
            endpoints.load(in);
        }
        // Host and port come from the messaging URL, while the XMPP domain comes from its own
        // property, since the two need not match.
        URI xmpp = URI.create(endpoints.getProperty("pref_messaging_url"));
        // TLS is required, the resource is "peer", and initial presence is off, so the user stays
        // offline until presence() is called.
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(endpoints.getProperty("stub.xmpp_domain"))
                .setHost(xmpp.getHost()).setPort(xmpp.getPort())
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setUsernameAndPassword(userId, password).setResource("peer")
                .setSendPresence(false).build());
        connection.connect().login();
        return new MapPeer(connection);
    }

    /** Asks for the device statuses its contacts publish; they are kept, newest last. */
    List<XmppPelbeRenPresence> watchDeviceStatus(String userId) {
        // A copy-on-write list, because smack adds from its own threads while the test reads and
        // streams the list.
        List<XmppPelbeRenPresence> received = new CopyOnWriteArrayList<>();
        // Announcing the status namespace with "+notify" asks the server to push PEP notifications
        // for that node to this connection.
        ServiceDiscoveryManager.getInstanceFor(connection).addFeature(XmppPelbeRenPresence.NAMESPACE + "+notify");
        PEPManager.getInstanceFor(connection).addPEPListener((from, event, message) -> {
            // Events from any user other than userId are dropped, matched by the sender's local
            // part.
            if (!from.getLocalpart().toString().equals(userId)) {
                return;
            }
            for (ExtensionElement items : event.getExtensions()) {
                if (items instanceof ItemsExtension) {
                    for (ExtensionElement item : ((ItemsExtension) items).getExtensions()) {
                        // Only payload items carrying a device status are kept; any other item is
                        // ignored.
                        if (item instanceof PayloadItem && ((PayloadItem<?>) item).getPayload() instanceof XmppPelbeRenPresence) {
                            received.add((XmppPelbeRenPresence) ((PayloadItem<?>) item).getPayload());
                        }
                    }
                }
            }
        });
        return received;
    }

    /** Keeps the chat messages that reach this user, as XML, newest last. */
    List<String> watchMessages() {
        List<String> received = new CopyOnWriteArrayList<>();
        // Every message stanza from any sender is kept as its XML text, so tests can match on
        // fragments of it.
        connection.addAsyncStanzaListener(stanza -> received.add(stanza.toXML(null).toString()),
                org.jivesoftware.smack.filter.StanzaTypeFilter.MESSAGE);
        return received;
    }

    MapPeer presence(Presence.Mode mode) throws Exception {
        // Available presence with the given mode, no status text and priority 0.
        connection.sendStanza(new Presence(Presence.Type.available, null, 0, mode));
        return this;
    }

    /** Publishes this device's status with a position (and, if given, an indoor place). */
    MapPeer publish(PresenceMode availability, double latitude, double longitude) throws Exception {
        Location fix = new Location("gps");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        PelbeRenPresence now = new PelbeRenPresence();
        now.setAvailability(availability);
        now.setLocation(new ExtendLocation(fix));
        // The new status is converted against the previous one, or against null on the first call.
        XmppPelbeRenPresence status = PelbeRenPresenceHelper.convert(last, now);
        // Publishes to the PEP service at the user's own bare JID under the status namespace,
        // creating the node if it does not exist.
        PubSubManager.getInstance(connection, connection.getUser().asBareJid())
                .tryToPublishAndPossibleAutoCreate(XmppPelbeRenPresence.NAMESPACE, new PayloadItem<>(status));
        // Kept only after a successful publish, so a failed call leaves the previous status as the
        // base.
        last = now;
        return this;
    }

    @Override
    public void close() {
        connection.disconnect();
    }
}
