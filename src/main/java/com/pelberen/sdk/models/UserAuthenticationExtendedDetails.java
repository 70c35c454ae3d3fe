package com.pelberen.sdk.models;

/**
 * The "extended_details" object of the login answer. userId and password are the XMPP and SIP
 * credentials. Filled by Gson only.
 */
public class UserAuthenticationExtendedDetails {
    private String userId;
    private String password;
    private String displayName;

    public String getUserId() {
        return userId;
    }

    public String getPassword() {
        return password;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * The password is left out.
     */
    @Override
    public String toString() {
        return "UserAuthenticationExtendedDetails {" +
                "userId='" + userId + '\'' +
                ", displayName='" + displayName + '\'' +
                '}';
    }
}
