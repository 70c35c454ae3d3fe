package com.pelberen.sdk.models.location;

import java.util.List;

/**
 * An image indoor map: the image url, the coordinates it is pinned to, and the points of interest
 * as a JSON string.
 */
@SuppressWarnings("deprecation")
public class MapImage extends IndoorMap {
    private String url;
    private String poi;
    private List<LatLon> coordinates;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setPoi(String poi) {
        this.poi = poi;
    }

    public void setCoordinates(List<LatLon> coordinates) {
        this.coordinates = coordinates;
    }
}
