/*
 * Holds one Account set at construction, and the getter returns that same reference, not a copy.
 */
package com.vellerex.italk.gui.events;

import com.pelberen.sdk.models.userProfile.Account;

public class UIAccountLoadedEvent {
    private final Account Account;

    public UIAccountLoadedEvent(Account account) {
        Account = account;
    }

    public Account getAccount() {
        return Account;
    }
}
