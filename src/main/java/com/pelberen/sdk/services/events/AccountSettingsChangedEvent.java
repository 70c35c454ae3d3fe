/*
 * Pairs the account settings before and after a change, exposed through getters only. Receivers
 * can compare the two to see what changed.
 */
package com.pelberen.sdk.services.events;

import com.pelberen.sdk.models.AccountSettings;

public class AccountSettingsChangedEvent {

    private final AccountSettings oldAccountSettings;
    private final AccountSettings newAccountSettings;

    public AccountSettingsChangedEvent(AccountSettings oldAccountSettings, AccountSettings newAccountSettings)
    {
        this.oldAccountSettings = oldAccountSettings;
        this.newAccountSettings = newAccountSettings;
    }

    public AccountSettings getOldAccountSettings() {
        return oldAccountSettings;
    }

    public AccountSettings getNewAccountSettings() {
        return newAccountSettings;
    }

}
