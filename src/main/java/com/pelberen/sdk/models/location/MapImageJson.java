package com.pelberen.sdk.models.location;

/**
 * The mapData of an "image" map: the image url, its corner coordinates as [lat, lon] pairs, and
 * the points of interest in whatever shape the server sent. Filled by Gson only.
 */
@SuppressWarnings("deprecation")
public class MapImageJson {
    private String url;
    private double[][] coordinates;
    private Object poi;

    public String getUrl() {
        return url;
    }

    public double[][] getCoordinates() {
        return coordinates;
    }

    public Object getPoi() {
        return poi;
    }
}
