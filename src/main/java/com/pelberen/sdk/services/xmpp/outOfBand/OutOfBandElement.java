package com.pelberen.sdk.services.xmpp.outOfBand;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.util.XmlStringBuilder;

/**
 * Out of band data (XEP-0066): an "x" element in the "jabber:x:oob" namespace with the file's url
 * and, as desc, its file name. OutOfBandProvider reads the same shape back.
 */
public class OutOfBandElement implements ExtensionElement {

    public static final String ELEMENT = "x";
    public static final String NAMESPACE = "jabber:x:oob";

    private final String url;
    private final String description;

    public OutOfBandElement(String url, String description) {
        this.url = url;
        this.description = description;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    /**
     * url is always written, empty when null; desc only when set.
     */
    @Override
    public CharSequence toXML(String enclosingNamespace) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.rightAngleBracket();
        xml.element("url", url != null ? url : "");
        xml.optElement("desc", description);
        xml.closeElement(this);
        return xml;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Lets OutOfBandProvider collect fields while parsing, then build the element once.
     */
    public static class Builder {
        private String url;
        private String desc;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public OutOfBandElement build() {
            return new OutOfBandElement(url, desc);
        }
    }
}
