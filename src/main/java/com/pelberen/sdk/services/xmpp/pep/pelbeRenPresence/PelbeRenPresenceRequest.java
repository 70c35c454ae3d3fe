/*
 * Builds the empty get IQ, child "request" in the presence namespace, that
 * PelbeRenPresenceManager's IQ handler answers with its last stored payload.
 */
package com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence;

import org.jivesoftware.smack.packet.IQ;
import org.jxmpp.jid.Jid;

public class PelbeRenPresenceRequest extends IQ {
    public static final String ELEMENT = "request";
    public static final String NAMESPACE = "http://jabber.org/protocol/widebridgepresence";

    public PelbeRenPresenceRequest(Jid toJid) {
        super("request", "http://jabber.org/protocol/widebridgepresence");
        setType(IQ.Type.get);
        setTo(toJid);
    }

    @Override
    protected IQ.IQChildElementXmlStringBuilder getIQChildElementBuilder(IQ.IQChildElementXmlStringBuilder xml) {
        // Writes the child as a self-closing element, since the query carries no data.
        xml.setEmptyElement();
        return xml;
    }
}
