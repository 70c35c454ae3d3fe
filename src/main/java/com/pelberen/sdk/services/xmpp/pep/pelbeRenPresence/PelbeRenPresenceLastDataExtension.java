/*
 * Request parameters for the last-data IQ, serialized as a single pep_node element.
 */
package com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class PelbeRenPresenceLastDataExtension implements ExtensionElement {
    public static final String NAMESPACE = "pelberen:pep_node:retrieval";
    public static final String ELEMENT = "pep_node";
    private boolean onlyOnline;
    private String nodeId;

    public PelbeRenPresenceLastDataExtension(boolean onlyOnline, String nodeId) {
        this.onlyOnline = onlyOnline;
        this.nodeId = nodeId;
    }

    /**
     * Writes pep_node with the namespace, a node attribute and online set to 1 or 0; optAttribute
     * leaves out node when nodeId is null. With onlyOnline true, the element carries online 1 and
     * has no children.
     */
    @Override
    public XmlStringBuilder toXML(String enclosingNamespace) {
        XmlStringBuilder xml = new XmlStringBuilder();
        xml.halfOpenElement(ELEMENT);
        xml.optAttribute("xmlns", NAMESPACE);
        xml.optAttribute("node", nodeId);
        xml.optAttribute("online", onlyOnline ? "1" : "0");

        xml.rightAngleBracket();
        xml.closeElement(this);
        return xml;
    }

    /**
     * Equality compares the serialized XML, so two instances are equal exactly when flag and node
     * match. hashCode hashes the same XML, which keeps it consistent with equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        if (!(o instanceof PelbeRenPresenceLastDataExtension)) {
            return false;
        }
        PelbeRenPresenceLastDataExtension other = (PelbeRenPresenceLastDataExtension) o;
        return this.toXML(null).equals(other.toXML(null));
    }

    @Override
    public int hashCode() {
        return toXML(null).hashCode();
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
