/*
 * Result IQ whose "item" child carries an XmppPelbeRenPresence extension; the manager's IQ handler
 * builds it when answering, and the response provider builds it when parsing.
 */
package com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence;

import org.jivesoftware.smack.packet.IQ;

public class PelbeRenPresenceResponse extends IQ {
    public static final String ELEMENT = "item";
    public static final String NAMESPACE = "http://jabber.org/protocol/widebridgepresence";

    public PelbeRenPresenceResponse() {
        super("item", "http://jabber.org/protocol/widebridgepresence");
        setType(IQ.Type.result);
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        // Leaves the child element open so Smack writes the added extensions inside it before
        // closing it.
        xml.rightAngleBracket();
        return xml;
    }
}
