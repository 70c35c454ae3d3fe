/*
 * Immutable event carrying whether the connection is up.
 */
package com.pelberen.sdk.services.xmpp.events;

public class XmppConnectEvent
{
    public final boolean connected;


    public XmppConnectEvent(boolean connected)
    {
        this.connected = connected;
    }
}
