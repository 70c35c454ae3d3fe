package com.vellerex.italk.gui.models;

/**
 * A map camera position: its target and zoom. Values are stored without range checks.
 */
public class MapCurrentPosition {

    private double latitude;
    private double longitude;
    private double zoom;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getZoom() {
        return zoom;
    }

    public void setZoom(double zoom) {
        this.zoom = zoom;
    }
}
