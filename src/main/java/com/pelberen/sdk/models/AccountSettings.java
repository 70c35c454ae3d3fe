package com.pelberen.sdk.models;

/**
 * The SIP account of the logged-in user: credentials from the login answer, plus the display name
 * and priority from the profile. The feature flags live in userProfile.AccountSettings.
 */
public class AccountSettings {
    private String userName = "";
    private String password = "";
    private String displayName = "";
    private String accessToken = "";
    private int priority;

    public AccountSettings() {
    }

    /**
     * Copies every field, so a change to the copy never shows in the source.
     */
    public AccountSettings(AccountSettings source) {
        this.userName = source.userName;
        this.password = source.password;
        this.displayName = source.displayName;
        this.accessToken = source.accessToken;
        this.priority = source.priority;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }
}
