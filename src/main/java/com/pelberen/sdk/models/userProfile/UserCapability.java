package com.pelberen.sdk.models.userProfile;

/**
 * One entry of the profile's "capabilities" list, e.g. {"name": "Chat"}. Filled by Gson only.
 */
public class UserCapability {
    private String name;

    public String getName() {
        return name;
    }
}
