/*
 * Carries an optional display name inside an x element in the jabber:x:wbe namespace and writes it
 * out as a display_name child; ChatExtensionProvider uses the Builder here to turn parsed XML back
 * into an instance.
 */
package com.pelberen.sdk.services.xmpp.mucChat;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.xmlpull.v1.XmlPullParser;

public class ChatExtensionElement implements ExtensionElement {

    public static final String ELEMENT = "x";
    public static final String NAMESPACE = "jabber:x:wbe";

    private String displayName;

    public ChatExtensionElement(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public CharSequence toXML(String enclosingNamespace) {
        // The builder made with this writes the opening tag with its namespace, and
        // rightAngleBracket closes that tag before any child. With displayName "Ann" the result is
        // <x xmlns='jabber:x:wbe'><display_name>Ann</display_name></x>; with null it is an empty x
        // pair.
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.rightAngleBracket();

        if (displayName != null)
            xml.optElement("display_name", displayName);

        xml.closeElement(this);
        return xml;
    }

    public static class Builder {
        private String displayName;

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            return this;
        }

        public ChatExtensionElement build() {
            return new ChatExtensionElement(displayName);
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void fromXml(XmlPullParser parser){

    }
}
