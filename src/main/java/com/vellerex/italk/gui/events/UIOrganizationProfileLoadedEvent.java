/*
 * Exposes the loaded OrganizationProfile through a public final field. There is no getter, so
 * readers access the field directly.
 */
package com.vellerex.italk.gui.events;

import com.pelberen.sdk.models.OrganizationProfile;

public class UIOrganizationProfileLoadedEvent {
    public final OrganizationProfile organizationProfile;

    public UIOrganizationProfileLoadedEvent(OrganizationProfile organizationProfile) {
        this.organizationProfile = organizationProfile;
    }
}
