package com.pelberen.sdk.models;

/**
 * The constants have no explicit codes, so ordinal() values shift if they are reordered. Only None
 * is described as a positive result; the others name causes of failure.
 */
public enum LoginReason {
    //has no reason, has a positive result
    None,
    //the OTP token expired
    TokenExpired,
    //client update version required
    UpdateVersionRequired,
    //user doesn't exist on server
    UserNotExist,
    //login didn't return info about success or failure
    AuthenticationEmptyResult,
    //SystemHubUnit failed login attempt
    Authentication,
    //SystemHubUnit exception
    AuthenticationException,
    //SystemHubUnit returned unhandled error code
    AuthenticationUnhandledCode,
    //SystemHubUnit not succeed login, else userId is empty string
    AuthenticationEmptyUserId,
    //SystemHubUnit failed getting user profile
    GetUserProfile,
    //SystemHubUnit call IsUserExist method returns empty result
    EmptyResult,
    //SystemHubUnit call IsUserExist method returns should't happen result code
    UnknownResponseCode,
    //wrong login data. Check number, password or password
    WrongData,
    //login method is forbidden by administrator
    InappropriateLoginAutoMethod,
    //login method is forbidden by administrator
    InappropriateLoginSmsMethod;
}
