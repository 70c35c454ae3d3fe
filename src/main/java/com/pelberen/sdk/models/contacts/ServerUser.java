/*
 * Read-only holder for a user's role, department, short code, phone number, id and display name.
 * The fields are package-private with getters only, so their values come from code in this package
 * or through reflection.
 */
package com.pelberen.sdk.models.contacts;

@SuppressWarnings("deprecation")
public class ServerUser {
    String role;
    String department;
    String shortCode;
    String phoneNumber;
    String userId;
    String displayName;


    public String getShortCode() {
        return shortCode;
    }

    public String getRole() {
        return role;
    }

    public String getDepartment() {
        return department;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getUserId() {
        return userId;
    }

}
