/*
 * Stages of a login attempt, from None to Success.
 */
package com.pelberen.sdk.models;

public enum LoginState {
    None,
    InProgress,
    Failed,
    Expired,
    Success
}
