package com.pelberen.sdk.models.location;

/**
 * An indoor map of one floor of one building. The subclass says whether it is drawn from vector
 * features or from an image.
 */
@SuppressWarnings("deprecation")
public abstract class IndoorMap {
    private String title;
    private int building;
    private int floor;

    public void setTitle(String title) {
        this.title = title;
    }

    public int getBuilding() {
        return building;
    }

    public void setBuilding(int building) {
        this.building = building;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }
}
