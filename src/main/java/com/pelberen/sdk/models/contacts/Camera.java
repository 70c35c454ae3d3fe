/*
 * Camera contact that adds a city, a street address, an optional ExtendLocation and a camera type
 * to the shared Contact fields. Its constructor sets the type to camera, so code that checks
 * getType on a plain Contact can recognise it.
 */
package com.pelberen.sdk.models.contacts;

import com.pelberen.sdk.models.CameraType;
import com.pelberen.sdk.models.location.ExtendLocation;

@SuppressWarnings("deprecation")
public class Camera extends Contact {

    private String City = "";
    private String StreetAddress = "";
    private ExtendLocation location;
    /**
     * Starts as VOIP, and the class offers only a getter for it.
     */
    private CameraType cameraType = CameraType.VOIP;

    public Camera() {
        setType(ContactType.camera);
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getStreetAddress() {
        return StreetAddress;
    }

    public ExtendLocation getLocation() {
        return location;
    }

    public void setLocation(ExtendLocation location) {
        this.location = location;
    }

    public CameraType getCameraType() {
        return cameraType;
    }
}
