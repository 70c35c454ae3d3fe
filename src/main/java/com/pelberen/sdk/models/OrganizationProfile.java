/*
 * Immutable description of an organization's branding: a color string, plus a logo path with its
 * format and dimensions. Values are stored unchecked at construction and are exposed only through
 * getters.
 */
package com.pelberen.sdk.models;

public class OrganizationProfile {

    private String logoPath;
    private LogoType logoType;
    private int logoWidth;
    private int logoHeight;
    private String color;

    /**
     * The parameter order puts color first, unlike the field order, so callers must pass color
     * before logoPath.
     */
    public OrganizationProfile(String color, String logoPath, LogoType logoType, int logoWidth, int logoHeight) {
        this.color = color;
        this.logoPath = logoPath;
        this.logoType = logoType;
        this.logoWidth = logoWidth;
        this.logoHeight = logoHeight;
    }

    //region public methods
    public String getLogoPath() {
        return logoPath;
    }

    public LogoType getLogoType() {
        return logoType;
    }

    public int getLogoWidth() {
        return logoWidth;
    }

    public int getLogoHeight() {
        return logoHeight;
    }

    public String getColor() {
        return color;
    }
}
