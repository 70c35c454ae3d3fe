/*
 * Carries one roster user's details as plain strings, filled one field at a time through the
 * setters. Every field but permission and priority also has a getter; those two can only be set
 * here. Nothing in the class checks or converts a value, so an empty or null string is kept as
 * given.
 */
package com.pelberen.sdk.models.userProfile;

/**
 * A user's details from the extended roster, keyed by userId (the JID localpart).
 */
public class UserExtendedData {
    private String userId;
    private String userRole;
    private String department;
    private String color;
    private String permission;
    private String info;
    private String shortCode;
    /**
     * Kept as text; nothing here parses it, so a non-numeric value is stored unchanged rather than
     * rejected.
     */
    private String priority;
    private String phone;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserRole() {
        return userRole;
    }

    public void setUserRole(String userRole) {
        this.userRole = userRole;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getShortCode() {
        return shortCode;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
