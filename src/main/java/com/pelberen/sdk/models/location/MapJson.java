package com.pelberen.sdk.models.location;

/**
 * One entry of GET /maps. type is "vector" or "image", and mapData holds that map's own JSON as a
 * string. Filled by Gson only.
 */
@SuppressWarnings("deprecation")
public class MapJson {
    private String type;
    private String mapData;
    private String title;
    private int building;
    private int floor;

    public String getType() {
        return type;
    }

    public String getMapData() {
        return mapData;
    }

    public String getTitle() {
        return title;
    }

    public int getBuilding() {
        return building;
    }

    public int getFloor() {
        return floor;
    }
}
