/*
 * Asks the host to open the privacy and policy section.
 */
package com.vellerex.italk.gui.views.listeners;

public interface LocationPermissionListener {

    void openPrivacyAndPolicyPart();

}
