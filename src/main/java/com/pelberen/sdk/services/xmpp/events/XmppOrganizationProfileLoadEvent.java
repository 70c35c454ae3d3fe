package com.pelberen.sdk.services.xmpp.events;

import com.pelberen.sdk.models.OrganizationProfile;

/**
 * Immutable event carrying the OrganizationProfile that was loaded.
 */
public class XmppOrganizationProfileLoadEvent
{
    public final OrganizationProfile organizationProfile;

    public XmppOrganizationProfileLoadEvent(OrganizationProfile organizationProfile)
    {
        this.organizationProfile = organizationProfile;
    }

}
