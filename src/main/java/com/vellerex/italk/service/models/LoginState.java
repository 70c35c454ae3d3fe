/*
 * Login lifecycle states with no explicit codes, so only name and ordinal identify them.
 */
package com.vellerex.italk.service.models;

public enum LoginState {
    None,
	LoggedOut,
	InProgress,
    OtpRequestSuccess,
	Failed,
	LoginSuccess,
    TryingInBackground,
    Refreshing
}
