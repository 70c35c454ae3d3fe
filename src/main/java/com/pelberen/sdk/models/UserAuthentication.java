/*
 * Holds a token response: token type, access token, expiry, extended details and organisation id,
 * read through getters. No constructor or setters are declared, so an instance built with new
 * keeps every field null.
 */
package com.pelberen.sdk.models;

public class UserAuthentication {
    private String token_type;
    private String access_token;
    private String expires_in;
    private UserAuthenticationExtendedDetails extended_details;
    private String org_id;

    public String getTokenType() {
        return token_type;
    }

    public String getAccessToken() {
        return access_token;
    }

    public String getOrgId() {
        return org_id;
    }

    public UserAuthenticationExtendedDetails getExtendedDetails() {
        return extended_details;
    }

    /**
     * Prints every field, including the access token and expires_in. The class declares no getter
     * for expires_in, so this is the only method that shows it.
     */
    @Override
    public String toString() {
        return "UserAuthentication {" +
                "token_type='" + token_type + '\'' +
                ", access_token='" + access_token + '\'' +
                ", expires_in='" + expires_in + '\'' +
                ", extended_details=" + extended_details +
                ", org_id=" + org_id +
                '}';
    }
}
