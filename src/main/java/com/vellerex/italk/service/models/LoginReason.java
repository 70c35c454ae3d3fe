/*
 * Reasons attached to login state changes, each with a fixed integer code: None is 0,
 * WaitingForNetwork 1, and the rest run from 1000 to 1025. getIntValue returns the code, and from
 * translates the SDK's reason enum into this one.
 */
package com.vellerex.italk.service.models;

public enum LoginReason {
	None(0),
    WaitingForNetwork(1),
	TokenExpired(1000),
	TokenRequired(1001),
	Deactivated(1002),
	UpdateVersionRequired(1003),
	UserNameAndPasswordRequired(1004),
	RequestOtp(1005),
    RequestOtpUserToken(1006),
    RequestOtpAccessToken(1007),
	RequestOtpNetwork(1008),
	OtpUserProfile(1009),
	OtpUserNotExist(1010),
    GetUserProfile(1011),
    OtpTooManyRetries(1012),
    AuthenticateEmptyResult(1013),
    Authentication(1014),
    AuthenticationException(1015),
    AuthenticationUnhandledCode(1016),
    AuthenticationEmptyUserId(1017),
    InvalidPhoneNumber(1018),
    InvalidVerificationCode(1019),
    EmptyResult(1020),
    WrongData(1021),
    InappropriateLoginAutoMethod(1022),
    UnknownResponseCode(1023),
    FailedRefreshing(1024),
    InappropriateLoginSmsMethod(1025);

    private final int intValue;

    LoginReason(final int newValue) {
        intValue = newValue;
    }

    public int getIntValue() { 
    	return intValue; }

    /**
     * Maps SDK reasons by name, with two renames: UserNotExist becomes OtpUserNotExist and
     * AuthenticationEmptyResult becomes AuthenticateEmptyResult. Any SDK value not listed falls to
     * default and becomes None. A null argument throws NullPointerException from the switch.
     */
    public static LoginReason from(com.pelberen.sdk.models.LoginReason loginReason){
        LoginReason result;

        switch (loginReason){
            case None:
                result =  None;
                break;
            case TokenExpired:
                result = TokenExpired;
                break;
            case UpdateVersionRequired:
                result = UpdateVersionRequired;
                break;
            case UserNotExist:
                result = OtpUserNotExist;
                break;
            case AuthenticationEmptyResult:
                result = AuthenticateEmptyResult;
                break;
            case Authentication:
                result = Authentication;
                break;
            case AuthenticationException:
                result = AuthenticationException;
                break;
            case AuthenticationUnhandledCode:
                result = AuthenticationUnhandledCode;
                break;
            case AuthenticationEmptyUserId:
                result = AuthenticationEmptyUserId;
                break;
            case GetUserProfile:
                result = GetUserProfile;
                break;
            case EmptyResult:
                result = EmptyResult;
                break;
            case UnknownResponseCode:
                result = UnknownResponseCode;
                break;
            case WrongData:
                result = WrongData;
                break;
            case InappropriateLoginAutoMethod:
                result = InappropriateLoginAutoMethod;
                break;
            case InappropriateLoginSmsMethod:
                result = InappropriateLoginSmsMethod;
                break;
            // This method never returns WaitingForNetwork, TokenRequired, Deactivated,
            // UserNameAndPasswordRequired, OtpTooManyRetries, the invalid phone or code reasons,
            // FailedRefreshing or the RequestOtp and OtpUserProfile reasons.
            default:
                result = None;
                break;
        }

        return result;
    }

}
