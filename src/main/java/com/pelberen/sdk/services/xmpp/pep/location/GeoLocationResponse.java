/*
 * IQ result whose child is an item element in the geoloc namespace, carrying the answering side's
 * GeoLocation as an added extension.
 */
package com.pelberen.sdk.services.xmpp.pep.location;

import org.jivesoftware.smack.packet.IQ;

public class GeoLocationResponse extends IQ {

    public static final String ELEMENT = "item";
    public static final String NAMESPACE = "http://jabber.org/protocol/geoloc";

    public GeoLocationResponse() {
        super(ELEMENT, NAMESPACE);
        setType(Type.result);
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Only the opening tag is closed here, so the GeoLocation extension is written inside
        // item.
        xml.rightAngleBracket();
        return xml;
    }
}
