/*
 * Callback that receives an OrganizationProfileElement when an organization profile is updated.
 */
package com.pelberen.sdk.services.xmpp.organizationProfile;

public interface OrganizationProfileListener {
    void onOrganizationProfileUpdated(OrganizationProfileElement organizationProfileElement);
}
