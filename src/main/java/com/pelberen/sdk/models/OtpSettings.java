/*
 * Holds OTP settings: an application ID, a flag for fetching the phone number automatically, and
 * five request URLs, each with a getter and setter. The copy constructor copies all seven fields
 * from another instance. Passing null leaves the field defaults in place.
 */
package com.pelberen.sdk.models;

public class OtpSettings {
    /**
     * These initializers are the defaults whenever no source settings are copied: the ID is "293",
     * the flag is true and every URL is an empty string, never null.
     */
    private String otpApplicationID = "293";
    private Boolean autoFetchPhoneNumber = true;
    private String requestOtpUrl = "";
    private String requestUserTokenUrl = "";
    private String requestAccessTokenUrl = "";
    private String requestWbAuthUrl = "";
    private String requestHttpOtpUrl = "";

    /**
     * Returns early on null, so the new object keeps the initializer defaults rather than null
     * fields. Otherwise it copies field by field. Sharing the String and Boolean references is
     * harmless because both types are immutable.
     */
    public OtpSettings(OtpSettings otpSettings) {
        if (otpSettings == null) {
            return;
        }
        {
            this.otpApplicationID = otpSettings.otpApplicationID;
            this.autoFetchPhoneNumber = otpSettings.autoFetchPhoneNumber;
            this.requestOtpUrl = otpSettings.requestOtpUrl;
            this.requestUserTokenUrl = otpSettings.requestUserTokenUrl;
            this.requestAccessTokenUrl = otpSettings.requestAccessTokenUrl;
            this.requestWbAuthUrl = otpSettings.requestWbAuthUrl;
            this.requestHttpOtpUrl = otpSettings.requestHttpOtpUrl;
        }
    }

    public String getOtpApplicationID() {
        return otpApplicationID;
    }

    public void setOtpApplicationID(String otpApplicationID) {
        this.otpApplicationID = otpApplicationID;
    }

    /**
     * Returns the boxed Boolean. After setAutoFetchPhoneNumber(null) this returns null, and
     * unboxing it in a condition would throw NullPointerException.
     */
    public Boolean getAutoFetchPhoneNumber() {
        return autoFetchPhoneNumber;
    }

    public void setAutoFetchPhoneNumber(Boolean autoFetchPhoneNumber) {
        this.autoFetchPhoneNumber = autoFetchPhoneNumber;
    }

    public String getRequestOtpUrl() {
        return requestOtpUrl;
    }

    public void setRequestOtpUrl(String requestOtpUrl) {
        this.requestOtpUrl = requestOtpUrl;
    }

    public String getRequestUserTokenUrl() {
        return requestUserTokenUrl;
    }

    public void setRequestUserTokenUrl(String requestUserTokenUrl) {
        this.requestUserTokenUrl = requestUserTokenUrl;
    }

    public String getRequestAccessTokenUrl() {
        return requestAccessTokenUrl;
    }

    public void setRequestAccessTokenUrl(String requestAccessTokenUrl) {
        this.requestAccessTokenUrl = requestAccessTokenUrl;
    }

    public String getRequestHttpOtpUrl() {
        return requestHttpOtpUrl;
    }

    public void setRequestHttpOtpUrl(String requestHttpOtpUrl) {
        this.requestHttpOtpUrl = requestHttpOtpUrl;
    }

    public String getRequestWbAuthUrl() {
        return requestWbAuthUrl;
    }

    public void setRequestWbAuthUrl(String requestWbAuthUrl) {
        this.requestWbAuthUrl = requestWbAuthUrl;
    }
}
