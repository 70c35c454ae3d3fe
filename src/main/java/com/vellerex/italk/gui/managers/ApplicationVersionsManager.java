/*
 * Exposes update information and update actions from the application-versions service of the bound
 * service to UI code. Queries return false or null when no service is bound, and actions then do
 * nothing. The version status is read again on every call, so isMandatoryUpdate and
 * isRecommendedUpdate reflect the service's current answer.
 */
package com.vellerex.italk.gui.managers;

import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager;
import com.pelberen.sdk.models.VersionStatus;

public class ApplicationVersionsManager {
    ServiceConnectionManager serviceConnectionManager;

    public boolean isDownloadUrlAvailable() {
        if (serviceConnectionManager.getBoundService() == null) {
            return false;
        }

        return serviceConnectionManager.getBoundService().getApplicationVersionsService().isDownloadUrlAvailable();
    }

    public boolean isGooglePlayAvailable() {
        if (serviceConnectionManager.getBoundService() == null) {
            return false;
        }

        return serviceConnectionManager.getBoundService().getApplicationVersionsService().isGooglePlayAvailable();
    }

    public boolean isMandatoryUpdate() {
        if (serviceConnectionManager.getBoundService() == null) {
            return false;
        }

        // Only VersionStatus.OUT_DATED counts as mandatory; any other status, including
        // UPGRADE_AVAILABLE, gives false.
        return serviceConnectionManager.getBoundService().getApplicationVersionsService().getVersionStatus() == VersionStatus.OUT_DATED;
    }

    public boolean isRecommendedUpdate() {
        if (serviceConnectionManager.getBoundService() == null) {
            return false;
        }

        // Only UPGRADE_AVAILABLE counts here, so an out-dated version reports mandatory but not
        // recommended.
        return serviceConnectionManager.getBoundService().getApplicationVersionsService().getVersionStatus() == VersionStatus.UPGRADE_AVAILABLE;
    }

    public String getLastAvailableVersion() {
        if (serviceConnectionManager.getBoundService() == null) {
            return null;
        }

        return serviceConnectionManager.getBoundService().getApplicationVersionsService().getLastAvailableVersion();
    }

    public void downloadAppNewVersionFromUrl() {
        if (serviceConnectionManager.getBoundService() == null) return;

        serviceConnectionManager.getBoundService().getApplicationVersionsService().downloadFromUrl();
    }

    public void openGooglePlayServiceToDownloadApp() {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }

        serviceConnectionManager.getBoundService().getApplicationVersionsService().downloadFromGooglePlay();
    }

    public void delayTheMandatoryUpdate() {
        if (serviceConnectionManager.getBoundService() == null) return;

        // The delay is requested on the bound service itself, not on its versions service.
        serviceConnectionManager.getBoundService().delayTheMandatoryUpdate();
    }

    public boolean getUserCanDelayMandatoryUpdate() {
        // The unbound default is true, the opposite of the other boolean getters in this class.
        if (serviceConnectionManager.getBoundService() == null) return true;

        return serviceConnectionManager.getBoundService().getUserCanDelayMandatoryUpdate();
    }

    public boolean getUserDelayedMandatoryUpdate() {
        if (serviceConnectionManager.getBoundService() == null) return false;

        // Whether the user has already delayed the update is also read from the bound service
        // itself.
        return serviceConnectionManager.getBoundService().getUserDelayedMandatoryUpdate();
    }
}
