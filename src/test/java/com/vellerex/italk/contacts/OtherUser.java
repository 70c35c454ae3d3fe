package com.vellerex.italk.contacts;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.io.FileInputStream;
import java.net.URI;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/** Another data-file user on the XMPP stand-in (a plain smack client), for jobs that need one. */
final class OtherUser implements AutoCloseable {

    final XMPPTCPConnection connection;
    /** The last presence heard from each bare JID (a session of an earlier run may linger). */
    private final Map<String, Presence> lastPresence = new ConcurrentHashMap<>();

    private OtherUser(XMPPTCPConnection connection) {
        this.connection = connection;
        connection.addAsyncStanzaListener(stanza -> lastPresence.put(stanza.getFrom().asBareJid().toString(), (Presence) stanza),
                StanzaTypeFilter.PRESENCE);
    }

    /** The last presence heard from the user (localpart), or null. */
    Presence lastPresenceOf(String userId) {
        return lastPresence.get(userId + "@" + connection.getXMPPServiceDomain());
    }

    /** Signs in as userId and announces the given presence (its status text may be null). */
    static OtherUser signIn(String userId, String password, Presence.Mode mode, String status) throws Exception {
        Properties endpoints = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/server/run/endpoints.properties")) {
            endpoints.load(in);
        }
        URI xmpp = URI.create(endpoints.getProperty("pref_messaging_url"));
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(endpoints.getProperty("stub.xmpp_domain"))
                .setHost(xmpp.getHost()).setPort(xmpp.getPort())
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                .setUsernameAndPassword(userId, password).setResource("test")
                .setSendPresence(false).build());
        connection.connect().login();
        OtherUser user = new OtherUser(connection);
        connection.sendStanza(new Presence(Presence.Type.available, status, 0, mode));
        return user;
    }

    @Override
    public void close() {
        connection.disconnect();
    }
}
