/*
 * Builds a "muc" extension element in the online-presence namespace that carries one optional jid
 * attribute; equals and hashCode are both derived from that serialized XML.
 */
package com.pelberen.sdk.services.xmpp.usersPresence;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class UsersPresenceField implements ExtensionElement {

    public static final String ELEMENT = "muc";
    public static final String NAMESPACE = "pelberen:online:presence";

    private String jid;

    public UsersPresenceField(String itemGroupId) {
        this.jid = itemGroupId;
    }

    public String getJid() {
        return jid;
    }

    @Override
    public XmlStringBuilder toXML(String enclosingNamespace) {
        XmlStringBuilder xml = new XmlStringBuilder();
        xml.halfOpenElement(ELEMENT);

        // optAttribute leaves the attribute out when jid is null, so a null id yields a bare
        // element.
        xml.optAttribute("jid", getJid());
        xml.rightAngleBracket();

        // closeElement(this) writes the closing tag from getElementName.
        xml.closeElement(this);

        return xml;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UsersPresenceField)) {
            return false;
        }
        UsersPresenceField other = (UsersPresenceField) obj;
        // Equality compares the two serialized forms, which differ only by jid, and hashCode below
        // uses the same form so the two stay consistent.
        return this.toXML(null).equals(other.toXML(null));
    }

    @Override
    public int hashCode() {
        return this.toXML(null).hashCode();
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }
}
