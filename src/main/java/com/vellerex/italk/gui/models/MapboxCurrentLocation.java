/*
 * Adds bearing and tilt values, both 0.0 until set, to the position data of MapCurrentPosition.
 */
package com.vellerex.italk.gui.models;

public class MapboxCurrentLocation extends MapCurrentPosition{

    private double bearing;
    private double tilt;

    public double getBearing() {
        return bearing;
    }

    public void setBearing(double bearing) {
        this.bearing = bearing;
    }

    public double getTilt() {
        return tilt;
    }

    public void setTilt(double tilt) {
        this.tilt = tilt;
    }
}
