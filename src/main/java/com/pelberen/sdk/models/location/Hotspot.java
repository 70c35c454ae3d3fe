package com.pelberen.sdk.models.location;

/**
 * One entry of GET /indoor_hotspot: an access point (its 2.4 GHz and/or 5 GHz MAC) placed at
 * geoLocation ("lat,lon"). validityTime is in seconds; null or 0 means the default applies.
 * Field names are the JSON names. Filled by Gson only.
 */
@SuppressWarnings("deprecation")
public class Hotspot {
    private String macAddress_2_4_gh;
    private String macAddress_5_gh;
    private String geoLocation;
    private String locationName;
    private Integer building;
    private Integer floor;
    private Integer validityTime;

    public String getMacAddress_2_4_gh() {
        return macAddress_2_4_gh;
    }

    public String getMacAddress_5_gh() {
        return macAddress_5_gh;
    }

    public String getGeoLocation() {
        return geoLocation;
    }

    public String getLocationName() {
        return locationName;
    }

    public Integer getBuilding() {
        return building;
    }

    public Integer getFloor() {
        return floor;
    }

    public Integer getValidityTime() {
        return validityTime;
    }
}
