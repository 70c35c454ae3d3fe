package com.pelberen.sdk.models.userProfile;

/**
 * A camera's extended data from the REST server. location is "lat,lon". Filled by Gson only.
 */
public class CameraProfile {
    private String location;

    public String getLocation() {
        return location;
    }
}
