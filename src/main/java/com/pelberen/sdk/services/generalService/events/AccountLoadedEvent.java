/*
 * Immutable event that carries one Account reference, set by the constructor and read through
 * getAccount().
 */
package com.pelberen.sdk.services.generalService.events;

import com.pelberen.sdk.models.userProfile.Account;

public class AccountLoadedEvent {
    private final Account account;

    public AccountLoadedEvent(final Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return this.account;
    }
}
