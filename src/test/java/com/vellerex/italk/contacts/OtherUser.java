package com.vellerex.italk.contacts;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.io.FileInputStream;
import java.net.URI;
import java.util.Properties;

/** Another data-file user on the XMPP stand-in (a plain smack client), for jobs that need one. */
final class OtherUser implements AutoCloseable {

    final XMPPTCPConnection connection;

    private OtherUser(XMPPTCPConnection connection) {
        this.connection = connection;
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
        Presence presence = new Presence(Presence.Type.available, status, 0, mode);
        connection.sendStanza(presence);
        return new OtherUser(connection);
    }

    @Override
    public void close() {
        connection.disconnect();
    }
}
