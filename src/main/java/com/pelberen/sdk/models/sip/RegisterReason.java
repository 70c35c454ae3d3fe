package com.pelberen.sdk.models.sip;

/**
 * Why the registration state changed.
 */
public enum RegisterReason {
    None,
    NetworkError,
    BadGateway
}
