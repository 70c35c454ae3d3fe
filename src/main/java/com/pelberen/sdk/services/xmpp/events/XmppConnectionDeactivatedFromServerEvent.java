package com.pelberen.sdk.services.xmpp.events;

/**
 * Carries no data; its type alone signals the event.
 */
public class XmppConnectionDeactivatedFromServerEvent
{
    public XmppConnectionDeactivatedFromServerEvent()
    {
    }
}
