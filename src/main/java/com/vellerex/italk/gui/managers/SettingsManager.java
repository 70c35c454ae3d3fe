/*
 * Gives the UI one place to read and write user settings that live in a bound background service.
 * Almost every method gets the bound service from ServiceConnectionManager and either calls its
 * settings service or reads its AppSettings snapshot. When no service is bound, writes are dropped
 * and reads fall back to false, null or a fixed video size. The statistics flag is different: it
 * is cached here from the sticky UISettingsChangedEvent on the default EventBus, and this class
 * registers for that event in its constructor. Callers should expect these fallback values until
 * the service connection is up.
 */
package com.vellerex.italk.gui.managers;

import com.vellerex.italk.gui.events.UISettingsChangedEvent;
import com.vellerex.italk.gui.models.IncomingPttIndicationType;
import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager;
import com.vellerex.italk.service.models.AppSettings;
import com.vellerex.italk.service.models.EnvironmentType;
import com.pelberen.sdk.models.HomepageOption;
import com.pelberen.sdk.models.NotificationsType;
import com.pelberen.sdk.models.ReplyMode;
import com.pelberen.sdk.models.Size;
import com.pelberen.sdk.models.location.UserLocationMethod;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@EBean(scope = EBean.Scope.Singleton)
public class SettingsManager {
    /**
     * Holds the statistics flag from the last UISettingsChangedEvent. It stays false until such an
     * event arrives and is never read from the service.
     */
    private boolean reportStatistics;
    /**
     * Gives access to the bound service that holds the stored settings. It is assigned after
     * construction, so it is still null while the constructor runs.
     */
    @Bean
    ServiceConnectionManager serviceConnectionManager;
    /**
     * Read only by isEnabledLocation.
     */
    @Bean
    ApplicationDataManager applicationDataManager;

    public SettingsManager() {
        // Because the subscriber below is sticky, registering here delivers the last posted
        // UISettingsChangedEvent at once. This keeps reportStatistics current even when the event
        // was posted before this singleton existed.
        EventBus.getDefault().register(this);
    }

    /**
     * Asks the service to reload its settings. If no service is bound it returns quietly, so a
     * call made before the connection completes has no effect.
     */
    public void settingsChange() {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }
        serviceConnectionManager.getBoundService().refreshSettings();
    }

    /**
     * Checks both the bound service and its settings service before reading. It returns null if
     * either is missing, so a caller cannot tell "not bound" apart from "nothing stored".
     */
    public String getLastSelfCenterLocation() {
        if (serviceConnectionManager.getBoundService() != null && serviceConnectionManager.getBoundService().getSettingsService() != null)
            return serviceConnectionManager.getBoundService().getSettingsService().getLastSelfCenterLocation();
        return null;
    }

    public boolean getPttHomeIsExpanded() {
        if (serviceConnectionManager.getBoundService() != null && serviceConnectionManager.getBoundService().getSettingsService() != null)
            return serviceConnectionManager.getBoundService().getSettingsService().getPttHomeIsExpanded();
        return false;
    }

    /**
     * Uses the same two-level guard and returns false when unbound, which looks the same as a
     * stored false.
     */
    public boolean getIsFirstLocationPermissionRequest() {
        if (serviceConnectionManager.getBoundService() != null && serviceConnectionManager.getBoundService().getSettingsService() != null)
            return serviceConnectionManager.getBoundService().getSettingsService().getIsFirstLocationPermissionRequest();
        return false;
    }

    /**
     * Setters with this guard drop the value without any error when either the service or its
     * settings service is missing, so the caller gets no sign that nothing was stored.
     */
    public void setReplyMode(ReplyMode replyMode) {
        if (serviceConnectionManager.getBoundService() != null && serviceConnectionManager.getBoundService().getSettingsService() != null)
            serviceConnectionManager.getBoundService().getSettingsService().setReplyMode(replyMode);
    }

    public void set7SecondsWindow(boolean isenabled) {
        if (serviceConnectionManager.getBoundService() != null && serviceConnectionManager.getBoundService().getSettingsService() != null)
            serviceConnectionManager.getBoundService().getSettingsService().set7SecondsWindow(isenabled);
    }

    /**
     * Returns false when unbound, which is the same value as a disabled indication.
     */
    public boolean getIsVoiceLowBatteryIndicationEnabled() {
        if (serviceConnectionManager.getBoundService() != null && serviceConnectionManager.getBoundService().getSettingsService() != null)
            return serviceConnectionManager.getBoundService().getSettingsService().getIsVoiceLowBatteryIndicationEnabled();
        return false;
    }

    public void setIsVoiceConnectivityIndicationEnabled(boolean isEnabled) {
        if (serviceConnectionManager.getBoundService() != null && serviceConnectionManager.getBoundService().getSettingsService() != null)
            serviceConnectionManager.getBoundService().getSettingsService().setIsVoiceConnectivityIndicationEnabled(isEnabled);
    }

    public void setIsVoiceLowBatteryIndicationEnabled(boolean isEnabled) {
        if (serviceConnectionManager.getBoundService() != null && serviceConnectionManager.getBoundService().getSettingsService() != null)
            serviceConnectionManager.getBoundService().getSettingsService().setIsVoiceLowBatteryIndicationEnabled(isEnabled);
    }

    public boolean getIsVoiceConnectivityIndicationEnabled() {
        if (serviceConnectionManager.getBoundService() != null && serviceConnectionManager.getBoundService().getSettingsService() != null)
            return serviceConnectionManager.getBoundService().getSettingsService().getIsVoiceConnectivityIndicationEnabled();
        return false;
    }

    public boolean get7SecondsWindow() {
        if (serviceConnectionManager.getBoundService() != null && serviceConnectionManager.getBoundService().getSettingsService() != null)
            return serviceConnectionManager.getBoundService().getSettingsService().get7SecondsWindow();
        return false;
    }

    public void setPttHomeIsExpanded(boolean expanded) {
        if (serviceConnectionManager.getBoundService() != null && serviceConnectionManager.getBoundService().getSettingsService() != null)
            serviceConnectionManager.getBoundService().getSettingsService().setPttHomeIsExpanded(expanded);
    }

    /**
     * There are three outcomes: null when the service or its settings service is missing, the
     * stored size when AppSettings has one, and otherwise a new 480 by 704 Size. For example, a
     * bound service whose settings hold no video size gives 480x704, not null.
     */
    public Size getVideoSize() {
        if (serviceConnectionManager.getBoundService() != null && serviceConnectionManager.getBoundService().getSettingsService() != null) {
            // The guard tests getSettingsService, but the size comes from the AppSettings snapshot
            // returned by getSettings. That snapshot is null-checked separately on the next line.
            AppSettings appSettings = serviceConnectionManager.getBoundService().getSettings();
            if (appSettings != null && appSettings.getVideoSize() != null)
                return appSettings.getVideoSize();
            else
                return new Size(480, 704);

        }
        return null;
    }

    /**
     * Served from the cached field, so it answers even when no service is bound.
     */
    public boolean IsReportStatistics() {
        return reportStatistics;
    }

    /**
     * Hands back the service's AppSettings object. getAutoPlayOnBluetooth,
     * getDefaultReplyContactId and getFocusModeContactId all read through this method and get its
     * null result when unbound.
     */
    public AppSettings getSettingsModel() {
        if (serviceConnectionManager.getBoundService() != null && serviceConnectionManager.getBoundService().getSettingsService() != null)
            return serviceConnectionManager.getBoundService().getSettings();
        return null;
    }

    /**
     * This method, and the later ones with the same single check, only test that a service is
     * bound before calling its settings service directly. The two-level null check used by the
     * methods above is not applied here.
     */
    public void setMapStyleType(String mapStyleType) {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }
        serviceConnectionManager.getBoundService().getSettingsService().setMapStyleType(mapStyleType);
    }

    /**
     * Returns null when unbound, the same result as no stored style.
     */
    public String getMapStyleType() {
        if (serviceConnectionManager.getBoundService() != null && serviceConnectionManager.getBoundService().getSettingsService() != null)
            return serviceConnectionManager.getBoundService().getSettingsService().getMapStyleType();
        return null;
    }

    /**
     * Priority 10 runs this subscriber before lower-priority subscribers on the same posting
     * thread. Sticky delivery hands it the last event as soon as it registers.
     */
    @Subscribe(priority = 10, sticky = true)
    public void onEvent(UISettingsChangedEvent event) {
        // Only the statistics flag is kept; the rest of the new settings model is not looked at
        // here.
        reportStatistics = event.getNewSettingsModel().isReportStatistics();
    }

    /**
     * The credentials go straight to the settings service; this class keeps no copy.
     */
    public void setUserNameAndPassword(String userName, String password) {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }
        serviceConnectionManager.getBoundService().getSettingsService().setUserNameAndPassword(userName, password);
    }

    public void setUserDefaultHomePage(HomepageOption option) {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }
        serviceConnectionManager.getBoundService().getSettingsService().setUserDefaultHomePage(option);
    }

    public void setUserLocationMethod(UserLocationMethod userLocationMethod) {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }
        serviceConnectionManager.getBoundService().getSettingsService().setUserLocationMethod(userLocationMethod);
    }

    public void setChatsNotificationsType(NotificationsType chatsNotificationsType) {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }
        serviceConnectionManager.getBoundService().getSettingsService().setChatsNotificationsType(chatsNotificationsType);
    }

    public void setIncomingPttIndicationType(IncomingPttIndicationType incomingPttIndicationType) {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }
        serviceConnectionManager.getBoundService().getSettingsService().setIncomingPttIndicationType(incomingPttIndicationType);
    }

    public void setPttPtvNotificationsType(NotificationsType pttPtvNotificationsType) {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }
        serviceConnectionManager.getBoundService().getSettingsService().setPttPtvNotificationsType(pttPtvNotificationsType);
    }

    /**
     * Returns null when unbound, so callers must handle a missing type as well as the real values.
     */
    public NotificationsType getChatsNotificationsType() {
        if (serviceConnectionManager.getBoundService() == null) {
            return null;
        }
        return serviceConnectionManager.getBoundService().getSettingsService().getChatsNotificationsType();
    }

    public NotificationsType getPttPtvNotificationsType() {
        if (serviceConnectionManager.getBoundService() == null) {
            return null;
        }
        return serviceConnectionManager.getBoundService().getSettingsService().getPttPtvNotificationsType();
    }

    public IncomingPttIndicationType getIncomingPttIndicationType() {
        if (serviceConnectionManager.getBoundService() == null) {
            return null;
        }
        return serviceConnectionManager.getBoundService().getSettingsService().getIncomingPttIndicationType();
    }

    public void setAutoPlayOnBluetooth(boolean val) {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }
        serviceConnectionManager.getBoundService().getSettingsService().setAutoPlayOnBluetooth(val);
    }

    /**
     * Returns false when getSettingsModel returns null.
     */
    public boolean getAutoPlayOnBluetooth() {
        // Reads through getSettingsModel, so it gets that method's two-level null check.
        AppSettings appSettings = getSettingsModel();
        return appSettings != null && appSettings.isAutoPlayOnBluetooth();
    }

    public void setSoundBoost(boolean isSoundBoost) {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }
        serviceConnectionManager.getBoundService().getSettingsService().setSoundBoost(isSoundBoost);
    }

    public void setIndicationPTT_In(boolean isIndication) {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }
        serviceConnectionManager.getBoundService().getSettingsService().setIndicationPTT_In(isIndication);
    }

    public void setIndicationPTT_Out(boolean isIndication) {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }
        serviceConnectionManager.getBoundService().getSettingsService().setIndicationPTT_Out(isIndication);
    }

    public void setEnvironmentType(EnvironmentType environmentType) {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }
        serviceConnectionManager.getBoundService().getSettingsService().setEnvironment(environmentType);
    }

    /**
     * Sends empty strings through the same setter that setUserNameAndPassword uses, instead of
     * calling a separate clear method.
     */
    public void clearUserNameAndPassword() {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }
        serviceConnectionManager.getBoundService().getSettingsService().setUserNameAndPassword("", "");
    }

    /**
     * The token, last phone number and country code setters each pass a single value through under
     * the bound-service-only check.
     */
    public void setPrefUserToken(String token) {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }
        serviceConnectionManager.getBoundService().getSettingsService().setUserToken(token);
    }

    public void setPrefLastLoginPhoneNumber(String lastUserName) {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }
        serviceConnectionManager.getBoundService().getSettingsService().setLastLoginPhoneNumber(lastUserName);
    }

    public void setPrefLoginCountryCode(String countryCode) {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }
        serviceConnectionManager.getBoundService().getSettingsService().setUserCountryCode(countryCode);
    }

    /**
     * Passes the whole job to the settings service, which decides what gets cleared.
     */
    public void clearUserSettings() {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }
        serviceConnectionManager.getBoundService().getSettingsService().clearUserSettings();
    }

    /**
     * The level is passed on unchanged, with no range check here. setHeadphonesLevel,
     * setEarpieceLevel, setBluetoothLevel and setGainVolume pass their ints the same way.
     */
    public void setSpeakerLevel(int level) {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }
        serviceConnectionManager.getBoundService().getSettingsService().setSpeakerLevel(level);
    }

    /**
     * Unlike the other audio levels, the microphone level is a float.
     */
    public void setMicrophoneLevel(float level) {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }
        serviceConnectionManager.getBoundService().getSettingsService().setMicrophoneLevel(level);
    }

    /**
     * The contact id is passed on as given. Reading it back goes through the AppSettings snapshot
     * in getDefaultReplyContactId, not through the settings service.
     */
    public void setDefaultReplyContactId(String defaultReplyContactId) {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }
        serviceConnectionManager.getBoundService().getSettingsService().setDefaultReplyContactId(defaultReplyContactId);
    }

    public void setFocusModeContactId(String focusModeContactId) {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }
        serviceConnectionManager.getBoundService().getSettingsService().setFocusModeContactId(focusModeContactId);
    }

    public void setGainVolume(int gain) {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }
        serviceConnectionManager.getBoundService().getSettingsService().setGainVolume(gain);
    }

    /**
     * Returns null when getSettingsModel returns null, as does getFocusModeContactId below.
     */
    public String getDefaultReplyContactId() {
        // Reads the contact id from the AppSettings snapshot instead of asking the settings
        // service.
        AppSettings appSettings = getSettingsModel();
        return appSettings == null ? null : appSettings.getDefaultReplyContactId();
    }

    public String getFocusModeContactId() {
        AppSettings appSettings = getSettingsModel();
        return appSettings == null ? null : appSettings.getFocusModeContactId();
    }

    /**
     * The only read that does not depend on the bound service. It returns false when the injected
     * ApplicationDataManager has not been set yet.
     */
    public boolean isEnabledLocation() {
        if (applicationDataManager == null) {
            return false;
        }
        return applicationDataManager.isEnabledLocation();
    }

    public void setHeadphonesLevel(int level) {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }
        serviceConnectionManager.getBoundService().getSettingsService().setHeadphonesLevel(level);
    }

    public void setEarpieceLevel(int level) {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }
        serviceConnectionManager.getBoundService().getSettingsService().setEarpieceLevel(level);
    }

    public void setBluetoothLevel(int level) {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }
        serviceConnectionManager.getBoundService().getSettingsService().setBluetoothLevel(level);
    }

    /**
     * The permission-request flags from here on all use the two-level guard. Their setters are
     * dropped and their getters return false when either the service or its settings service is
     * missing.
     */
    public void setIsFirstLocationPermissionRequest(boolean locationPermission) {
        if (serviceConnectionManager.getBoundService() != null && serviceConnectionManager.getBoundService().getSettingsService() != null)
            serviceConnectionManager.getBoundService().getSettingsService().setFirstLocationPermissionRequest(locationPermission);
    }

    public void setIsFirstMicPermissionRequest(boolean microphonePermission) {
        if (serviceConnectionManager.getBoundService() != null && serviceConnectionManager.getBoundService().getSettingsService() != null)
            serviceConnectionManager.getBoundService().getSettingsService().setIsFirstMicPermissionRequest(microphonePermission);
    }

    public boolean getIsFirstMicPermissionRequest() {
        if (serviceConnectionManager.getBoundService() != null && serviceConnectionManager.getBoundService().getSettingsService() != null)
            return serviceConnectionManager.getBoundService().getSettingsService().getIsFirstMicPermissionRequest();
        return false;
    }

    public void setIsFirstCameraPermissionRequest(boolean cameraPermission) {
        if (serviceConnectionManager.getBoundService() != null && serviceConnectionManager.getBoundService().getSettingsService() != null)
            serviceConnectionManager.getBoundService().getSettingsService().setIsFirstCameraPermissionRequest(cameraPermission);
    }

    public boolean getIsFirstCameraPermissionRequest() {
        if (serviceConnectionManager.getBoundService() != null && serviceConnectionManager.getBoundService().getSettingsService() != null)
            return serviceConnectionManager.getBoundService().getSettingsService().getIsFirstCameraPermissionRequest();
        return false;
    }

    public boolean getIsFirstOverlayNotificationPermissionRequest() {
        if (serviceConnectionManager.getBoundService() != null && serviceConnectionManager.getBoundService().getSettingsService() != null)
            return serviceConnectionManager.getBoundService().getSettingsService().getIsFirstOverlayNotificationPermissionRequest();
        return false;
    }

    public void setIsFirstStoragePermissionRequest(boolean storagePermission) {
        if (serviceConnectionManager.getBoundService() != null && serviceConnectionManager.getBoundService().getSettingsService() != null)
            serviceConnectionManager.getBoundService().getSettingsService().setIsFirstStoragePermissionRequest(storagePermission);
    }

    public void setIsFirstOverlayNotificationPermissionRequest(boolean overlayNotificationPermission) {
        if (serviceConnectionManager.getBoundService() != null && serviceConnectionManager.getBoundService().getSettingsService() != null)
            serviceConnectionManager.getBoundService().getSettingsService().setIsFirstOverlayNotificationPermissionRequest(overlayNotificationPermission);
    }

    public boolean getIsFirstStoragePermissionRequest() {
        if (serviceConnectionManager.getBoundService() != null && serviceConnectionManager.getBoundService().getSettingsService() != null)
            return serviceConnectionManager.getBoundService().getSettingsService().getIsFirstStoragePermissionRequest();
        return false;
    }

    /**
     * This and the next two PTT setters use only the bound-service check before calling the
     * settings service.
     */
    public void setEarphonesLockPTT(boolean earphonesLockPTT) {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }
        serviceConnectionManager.getBoundService().getSettingsService().setEarphonesLockPTT(earphonesLockPTT);
    }

    public void setVibrationIndicationPTT_In(boolean vibrationIndicationPTT_In) {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }
        serviceConnectionManager.getBoundService().getSettingsService().setVibrationIndicationPTT_In(vibrationIndicationPTT_In);
    }

    public void setPttDuringCellularCall(boolean pttDuringCellularCall) {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }
        serviceConnectionManager.getBoundService().getSettingsService().setPttDuringCellularCall(pttDuringCellularCall);
    }

    public boolean getIsAllTimeLocationPermissionRequest() {
        if (serviceConnectionManager.getBoundService() != null && serviceConnectionManager.getBoundService().getSettingsService() != null)
            return serviceConnectionManager.getBoundService().getSettingsService().getIsAllTimeLocationPermissionRequest();
        return false;
    }

    public void setIsAllTimeLocationPermissionRequest(boolean allTimeLocationPermission) {
        if (serviceConnectionManager.getBoundService() != null && serviceConnectionManager.getBoundService().getSettingsService() != null)
            serviceConnectionManager.getBoundService().getSettingsService().setAllTimeLocationPermissionRequest(allTimeLocationPermission);
    }
}
