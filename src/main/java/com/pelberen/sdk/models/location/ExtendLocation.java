/*
 * Android Location extended with indoor details: a text label, a floor and a building id. The
 * one-argument constructor copies a location and marks it as outdoor, and the four-argument one
 * copies it and marks it as indoor. Both constructors copy an empty Location in place of null.
 */
package com.pelberen.sdk.models.location;

import android.location.Location;

@SuppressWarnings("deprecation")
public class ExtendLocation extends Location {

    private boolean isIndoor;
    private String text;
    private Integer floor;
    private Integer buildingId;

    public ExtendLocation() {
        // Uses an empty provider name and leaves isIndoor false and the other extras null.
        super("");
    }

    public ExtendLocation(Location location) {
        super(location != null? location : new Location(""));
        this.isIndoor = false;
        this.text = null;
        this.floor = null;
        this.buildingId = null;
    }

    public ExtendLocation(Location location, String text, Integer buildingId, Integer floor) {
        super(location != null? location : new Location(""));
        // isIndoor is set only here and has no setter, so use this constructor to get an indoor
        // location even when text, floor or building id are null.
        this.isIndoor = true;
        this.text = text;
        this.floor = floor;
        this.buildingId = buildingId;
    }

    public boolean isIndoor() {
        return isIndoor;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getFloor() {
        return floor;
    }

    public void setFloor(Integer floor) {
        this.floor = floor;
    }

    public void setBuildingId(Integer buildingId) {
        this.buildingId = buildingId;
    }

    public Integer getBuildingId() {
        return buildingId;
    }
}
