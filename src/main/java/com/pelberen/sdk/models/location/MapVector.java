package com.pelberen.sdk.models.location;

/**
 * A vector indoor map: its features and points of interest, each kept as a JSON string.
 */
@SuppressWarnings("deprecation")
public class MapVector extends IndoorMap {
    private String mapData;
    private String poi;

    public void setMapData(String mapData) {
        this.mapData = mapData;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }
}
