/*
 * Holds the current settings and account settings and announces changes on the SDK event bus. The
 * setters store a new object built from the given model and post a sticky event with the previous
 * and new instances, so subscribers that register later still receive the latest change.
 * updateAccountDetails posts only when the display name or priority differs.
 * updateUserAuthenticationDetails edits the current account object in place and posts nothing.
 */
package com.pelberen.sdk.common;

import android.text.TextUtils;

import com.pelberen.sdk.models.AccountSettings;
import com.pelberen.sdk.models.SettingsModel;
import com.pelberen.sdk.models.UserAuthentication;
import com.pelberen.sdk.services.events.AccountSettingsChangedEvent;
import com.pelberen.sdk.services.events.SettingsChangedEvent;
import com.pelberen.sdk.utils.SdkEventBusProvider;

public class SettingsProvider {

    private SettingsModel settingsModel;
    private AccountSettings accountSettings;

    public SettingsProvider() {
        this.settingsModel = new SettingsModel();
        this.accountSettings = new AccountSettings();
    }

    public SettingsModel getSettingsModel(){
        return this.settingsModel;
    }

    public void setSettingsModel(SettingsModel settingsModel) {
        SettingsModel oldSettingsModel = this.settingsModel;
        // The previous object is kept by reference for the event's old value.
        this.settingsModel = new SettingsModel(settingsModel);

        SdkEventBusProvider.get().postSticky(new SettingsChangedEvent(oldSettingsModel, this.settingsModel));
    }

    public AccountSettings getAccountSettings(){
        return this.accountSettings;
    }

    public void setAccountSettings(AccountSettings accountSettings) {
        AccountSettings oldModel = this.accountSettings;
        this.accountSettings = new AccountSettings(accountSettings);

        SdkEventBusProvider.get().postSticky(new AccountSettingsChangedEvent(oldModel, this.accountSettings));
    }

    public void updateAccountDetails(String displayName, int priority){
        // TextUtils.equals treats two nulls as equal. Example: same name and priority changing
        // from 1 to 2 posts an event; same name and same priority posts nothing.
        if(!TextUtils.equals(displayName, this.accountSettings.getDisplayName()) || priority != this.accountSettings.getPriority()){
            AccountSettings oldModel = this.accountSettings;
            // The two setters act on a new instance, leaving the object referenced by oldModel
            // unchanged by them.
            this.accountSettings = new AccountSettings(oldModel);
            this.accountSettings.setDisplayName(displayName);
            this.accountSettings.setPriority(priority);

            SdkEventBusProvider.get().postSticky(new AccountSettingsChangedEvent(oldModel, this.accountSettings));
        }
    }

    public void updateUserAuthenticationDetails(UserAuthentication userAuthentication){
        // Edits the current instance directly with no event, so the next change event's old model
        // already carries these values.
        this.accountSettings.setUserName(userAuthentication.getExtendedDetails().getUserId());
        this.accountSettings.setPassword(userAuthentication.getExtendedDetails().getPassword());
        this.accountSettings.setDisplayName(userAuthentication.getExtendedDetails().getDisplayName());
        this.accountSettings.setAccessToken(userAuthentication.getAccessToken());
    }
}
