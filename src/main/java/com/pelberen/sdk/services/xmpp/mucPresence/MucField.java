/*
 * Names a multi-user chat by its jid, as an empty muc element with a jid attribute; MucPresence
 * attaches one to each request, and equality and hashing both come from the rendered XML.
 */
package com.pelberen.sdk.services.xmpp.mucPresence;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class MucField implements ExtensionElement {
    private String jid;

    public static final String ELEMENT = "muc";
    public static final String NAMESPACE = "pelberen:muc:presence";

    public MucField(String jid) {
        this.jid = jid;
    }

    public String getElementName() {
        return ELEMENT;
    }

    public String getNamespace() {
        return NAMESPACE;
    }

    public String getJid() {
        return jid;
    }

    /**
     * optAttribute leaves out the jid attribute when jid is null, which gives <muc></muc>; no
     * xmlns is written on this element.
     */
    public XmlStringBuilder toXML(String enclosingNamespace) {
        XmlStringBuilder sb = new XmlStringBuilder();
        sb.halfOpenElement("muc");
        sb.optAttribute("jid", getJid());
        sb.rightAngleBracket();
        sb.closeElement(this);
        return sb;
    }

    public boolean equals(Object object) {
        if (object == null)
            return false;
        if (object == this)
            return true;
        if (!(object instanceof MucField))
            return false;
        MucField other = (MucField) object;
        // Because equals and hashCode both use the same rendered text, they stay consistent with
        // each other.
        return toXML(null).equals(other.toXML(null));
    }

    public int hashCode() {
        return toXML(null).hashCode();
    }
}
