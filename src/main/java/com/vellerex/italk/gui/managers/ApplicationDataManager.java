/*
 * Answers UI questions about the signed-in user, feature switches and connection state by reading
 * from the bound service, its getXdmService() service and its settings service. It also keeps two
 * in-memory flags for showing settings screens. Account-based getters go through getMyAccount,
 * which tolerates both an unset serviceConnectionManager and an unbound service; most other
 * methods check only the bound service. Each instance registers itself on the default EventBus
 * when constructed. It then receives UIClientStopRunning, which clears both flags, and
 * UIEmergencyEvent, which switches the presence mode to emergency.
 */
package com.vellerex.italk.gui.managers;

import android.text.TextUtils;

import com.vellerex.italk.gui.events.UIClientStopRunning;
import com.vellerex.italk.gui.events.UIEmergencyEvent;
import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager;
import com.vellerex.italk.service.models.LoginState;
import com.pelberen.sdk.models.Connectivity;
import com.pelberen.sdk.models.presence.Presence;
import com.pelberen.sdk.models.presence.PresenceMode;
import com.pelberen.sdk.models.userProfile.Account;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ApplicationDataManager {
    ServiceConnectionManager serviceConnectionManager;
    /**
     * Held only in memory; both start false and are set back to false by the UIClientStopRunning
     * handler.
     */
    private boolean showSettings = false;
    private boolean showTechnicianSettings = false;

    public ApplicationDataManager() {
        // Registration happens here, so every instance receives the @Subscribe events below for as
        // long as it lives; nothing in this class unregisters it.
        EventBus.getDefault().register(this);
    }

    public boolean isMyUserConnected() {
        if (serviceConnectionManager.getBoundService() == null) {
            return false;
        }

        return serviceConnectionManager.getBoundService().getLastPresence().isConnected();
    }

    public boolean isEnabledChat() {
        if (serviceConnectionManager.getBoundService() == null) return false;

        return serviceConnectionManager.getBoundService().getXdmService().isEnabledChat();
    }

    public boolean isEnabledMap() {
        if (serviceConnectionManager.getBoundService() == null) return false;

        return serviceConnectionManager.getBoundService().getXdmService().isEnabledMap();
    }

    public boolean isEnabledPTTLock() {
        if (serviceConnectionManager.getBoundService() == null) return false;

        return serviceConnectionManager.getBoundService().getXdmService().isEnabledPTTLock();
    }

    public String getMyUserId() {
        Account userContact = getMyAccount();

        // An empty string, not null, when no account is available.
        if (userContact == null) return "";

        return userContact.getUserId();
    }

    /**
     * Returns null when unbound, unlike getMyUserId. A dash is inserted after the first occurrence of
     * the country code only. For example, code "44" and number "4412344" give
     * "44-12344".
     */
    public String getMyUserDisplayId()
    {
        if (serviceConnectionManager == null || serviceConnectionManager.getBoundService() == null) return null;

        String countryCode = serviceConnectionManager.getBoundService().getSettingsService().getUserCountryCode();
        String userDisplayId = serviceConnectionManager.getBoundService().getSettingsService().getUserPhoneNumber();

        // A null or empty phone number is returned as is, and so is the number when the country
        // code is null or empty.
        if (TextUtils.isEmpty(userDisplayId) || TextUtils.isEmpty(countryCode)) return userDisplayId;

        // The code is searched for anywhere in the number, not only at its start. For code "1" and
        // number "5551234", indexOf gives 3, then 4, so the result is "5551-234".
        int index = userDisplayId.indexOf(countryCode);
        if (index < 0) return userDisplayId;
        index += countryCode.length();
        return userDisplayId.substring(0, index) + "-" + userDisplayId.substring(index);
    }

    public String getMyUserRoleColor() {
        Account userContact = getMyAccount();

        // Null when there is no account, unlike the empty string from getMyUserId and
        // getMyUserDisplayName.
        if (userContact == null) return null;

        return userContact.getColor();
    }

    public String getMyUserDisplayName() {
        Account userContact = getMyAccount();

        if (userContact == null) return "";

        // The account's display name is preferred. The settings service's name is used only when
        // an account exists but its name is null; with no account at all the result is an empty
        // string.
        if (userContact.getDisplayName() != null) {
            return userContact.getDisplayName();
        }

        if (serviceConnectionManager == null || serviceConnectionManager.getBoundService() == null) return "";

        return serviceConnectionManager.getBoundService().getSettingsService().getUserDisplayName();
    }

    public boolean isAttachmentsEnabled() {
        if (serviceConnectionManager == null || serviceConnectionManager.getBoundService() == null) return false;

        return serviceConnectionManager.getBoundService().getSettingsService().isAttachmentsEnabled();
    }

    public Presence getMyPresence() {
        if (serviceConnectionManager.getBoundService() == null) {
            // When unbound, a newly constructed Presence is returned, so this branch never yields
            // null.
            return new Presence();
        }

        return serviceConnectionManager.getBoundService().getLastPresence();
    }

    public Connectivity getConnectivity() {
        if (serviceConnectionManager.getBoundService() == null) {
            return null;
        }

        return serviceConnectionManager.getBoundService().getConnectivity();
    }

    public LoginState getLoginState() {
        if (serviceConnectionManager.getBoundService() == null) {
            return null;
        }

        return serviceConnectionManager.getBoundService().getLoginState();
    }

    public boolean setMyPresenceMode(PresenceMode presenceMode) {
        if (serviceConnectionManager.getBoundService() == null) {
            return false;
        }

        // Returns true as soon as the mode is handed to the service; it does not report whether
        // the service applied it.
        serviceConnectionManager.getBoundService().setPresenceMode(presenceMode);
        return true;
    }

    public boolean isEnabledSOS() {
        if (serviceConnectionManager.getBoundService() == null) return false;

        return serviceConnectionManager.getBoundService().getXdmService().isEnabledSOS();
    }

    public boolean isEnabledLocation() {
        if (serviceConnectionManager.getBoundService() == null) return false;

        return serviceConnectionManager.getBoundService().getXdmService().isEnabledLocation();
    }

    public boolean isEnabledPTV() {
        if (serviceConnectionManager.getBoundService() == null) return false;

        return serviceConnectionManager.getBoundService().getXdmService().isEnabledPTV();
    }

    public boolean isInEmergencyCallMode() {
        if (serviceConnectionManager.getBoundService() == null) return false;

        return serviceConnectionManager.getBoundService().isInEmergencyCallMode();
    }

    public boolean isShowSettings() {
        return showSettings;
    }

    public void setShowSettings(boolean showSettings) {
        this.showSettings = showSettings;
    }

    public boolean isShowTechnicianSettings() {
        return showTechnicianSettings;
    }

    public void setShowTechnicianSettings(boolean showTechnicianSettings) {
        this.showTechnicianSettings = showTechnicianSettings;
    }

    public boolean isEnabledSearchUnlinkedUsers() {
        if (serviceConnectionManager.getBoundService() == null) return false;

        return serviceConnectionManager.getBoundService().getXdmService().isEnabledSearchUnlinkedUsers();
    }

    private Account getMyAccount()
    {
        // The extra null check on serviceConnectionManager lets the account getters return their
        // empty values even before that field is assigned.
        if (serviceConnectionManager == null|| serviceConnectionManager.getBoundService() == null) return null;

        return serviceConnectionManager.getBoundService().getXdmService().getAccount();
    }

    @Subscribe
    public void onEvent(UIClientStopRunning event) {
        this.showSettings = false;
        this.showTechnicianSettings = false;
    }

    /**
     * Sticky, so EventBus also delivers the latest UIEmergencyEvent posted before registration.
     * Priority 10 puts this handler ahead of default-priority subscribers on the same posting
     * thread.
     */
    @Subscribe(priority = 10, sticky = true)
    public void onEvent(UIEmergencyEvent event) {
        if (serviceConnectionManager.getBoundService() == null) {
            return;
        }

        serviceConnectionManager.getBoundService().setPresenceMode(PresenceMode.emergency);
    }
}
