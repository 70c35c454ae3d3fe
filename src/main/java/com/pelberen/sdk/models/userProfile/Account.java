/*
 * Holds one user's profile as read-only values: each field has a getter and none has a setter, so
 * the values are only ever filled in directly from the JSON. The nested EmergencyContact follows
 * the same pattern for the id and name of a single contact.
 */
package com.pelberen.sdk.models.userProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * The user profile from GET /users/getMyProfile/, filled by Gson. The feature flags start false
 * and RestService turns on those whose capability is listed.
 */
public class Account {
    private String userId;
    private String displayName;
    private String role;
    private String color;
    private String departmentName;
    private String shortCode;
    private String userPicture;
    private String info;
    private String phoneNumber;
    /**
     * A profile without a priority reads as 0.
     */
    private int priority;
    /**
     * Set here so that a profile whose JSON leaves out the settings still returns an object from
     * getAccountSettings rather than null.
     */
    private AccountSettings accountSettings = new AccountSettings();
    /**
     * Starts empty, so looping over the capabilities of a profile that lists none finds nothing
     * instead of failing on null.
     */
    private List<UserCapability> capabilities = new ArrayList<>();
    private EmergencyContact emergencyContact;

    public String getUserId() {
        return userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getRole() {
        return role;
    }

    public String getColor() {
        return color;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getShortCode() {
        return shortCode;
    }

    public String getUserPicture() {
        return userPicture;
    }

    public String getInfo() {
        return info;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getPriority() {
        return priority;
    }

    public AccountSettings getAccountSettings() {
        return accountSettings;
    }

    /**
     * Returns the stored list itself, so a change a caller makes to it is seen by every later
     * reader of this profile.
     */
    public List<UserCapability> getCapabilities() {
        return capabilities;
    }

    /**
     * The contact an emergency call goes to; null when the profile names none.
     */
    public EmergencyContact getEmergencyContact() {
        return emergencyContact;
    }

    /**
     * Holds only the two values the profile gives for the emergency contact; it has no setters.
     */
    public static class EmergencyContact {
        private String id;
        private String displayName;

        public String getId() {
            return id;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}
