package com.pelberen.sdk.models.sip;

/**
 * SIP registration state of the account.
 */
public enum RegisterState {
    NotRegistered,
    Registering,
    Authenticating,
    Registered,
    Forbidden,
    Terminated
}
