/*
 * Builds the IQ get that asks a given JID for its current location; its child is an empty request
 * element in the geoloc namespace, answered by GeoLocationManager's request handler on the peer.
 */
package com.pelberen.sdk.services.xmpp.pep.location;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.Jid;

public class GeoLocationRequest extends IQ {

    public static final String ELEMENT = "request";
    public static final String NAMESPACE = "http://jabber.org/protocol/geoloc";

    public GeoLocationRequest(Jid to) {
        super(ELEMENT, NAMESPACE);
        setType(Type.get);
        setTo(to);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.setEmptyElement();
        return xml;
    }
}
