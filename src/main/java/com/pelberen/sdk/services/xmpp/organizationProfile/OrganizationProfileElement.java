/*
 * Immutable value holding an organization's id, color, logo url, logo type and logo size, plus a
 * sha1 string, all read from the OrganizationPorfile element in pelberen:org:details. Instances
 * come from the Builder, which OrganizationProfileExtensionProvider fills while parsing. compareTo
 * acts as an equality test over all seven fields.
 */
package com.pelberen.sdk.services.xmpp.organizationProfile;

import android.text.TextUtils;

import java.io.Serializable;

import org.jivesoftware.smack.packet.ExtensionElement;

public class OrganizationProfileElement implements ExtensionElement, Serializable, Comparable<OrganizationProfileElement> {
    /**
     * The name has to match the incoming XML exactly, because OrganizationProfileManager registers
     * the provider under this name and namespace.
     */
    public static final String ELEMENT = "OrganizationPorfile";
    public static final String NAMESPACE = "pelberen:org:details";

    private final String orgId;
    private final String color;
    private final String logoUrl;
    private final String logoType;
    /**
     * Logo dimensions stay 0 when the parsed element gave no value or a value that is not an
     * integer.
     */
    private final int logoWidth;
    private final int logoHeight;

    private final String sha1;

    /**
     * Package-private, so code outside this package builds instances through Builder.
     */
    OrganizationProfileElement(String orgId, String color, String logoUrl, String logoType, int logoWidth, int logoHeight, String sha1) {
        this.orgId = orgId;
        this.color = color;
        this.logoUrl = logoUrl;
        this.logoType = logoType;
        this.logoWidth = logoWidth;
        this.logoHeight = logoHeight;
        this.sha1 = sha1;
    }

    @Override
    public int compareTo(OrganizationProfileElement o) {
        // Returns 0 only when o is non-null and every field matches, and -1 otherwise, so it
        // reports sameness rather than an order; TextUtils.equals treats two null strings as
        // equal. For example, two profiles that differ only in logoWidth, 100 against 120, give -1
        // whichever way they are compared.
        return (o != null &&
                TextUtils.equals(o.color, this.color)
                && TextUtils.equals(o.logoUrl, this.logoUrl)
                && TextUtils.equals(o.orgId, this.orgId)
                && TextUtils.equals(o.logoType, this.logoType)
                && TextUtils.equals(o.sha1, this.sha1)
                && o.logoHeight == this.logoHeight
                && o.logoWidth == this.logoWidth) ? 0 : -1;
    }

    public String getColor() {
        return color;
    }

    public int getLogoHeight() {
        return logoHeight;
    }

    public int getLogoWidth() {
        return logoWidth;
    }

    public String getLogoType() {
        return logoType;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getSha1() {
        return sha1;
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
        return null;
    }

    /**
     * Fields can be set in any order; strings left unset are null and sizes left unset are 0 when
     * build is called.
     */
    public static class Builder {
        private String orgId;
        private String color;
        private String logoUrl;
        private String logoType;
        private int logoWidth;
        private int logoHeight;
        private String sha1;

        public Builder setOrgId(String orgId) {
            this.orgId = orgId;
            return this;
        }


        public Builder setColor(String color) {
            this.color = color;
            return this;
        }

        public Builder setLogoUrl(String logoUrl) {
            this.logoUrl = logoUrl;
            return this;
        }

        public Builder setLogoType(String logoType) {
            this.logoType = logoType;
            return this;
        }

        public Builder setLogoWidth(int logoWidth) {
            this.logoWidth = logoWidth;
            return this;
        }

        public Builder setSha1(String sha1) {
            this.sha1 = sha1;
            return this;
        }

        public Builder setLogoHeight(int logoHeight) {
            this.logoHeight = logoHeight;
            return this;
        }

        public OrganizationProfileElement build() {
            return new OrganizationProfileElement(orgId, color, logoUrl, logoType, logoWidth, logoHeight, sha1);
        }
    }
}
