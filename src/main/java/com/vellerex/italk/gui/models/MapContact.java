/*
 * Holds one contact's map data: its id, location, label text, presence mode, color and whether it
 * is a camera. Id, location and text can change after construction; the camera flag, presence mode
 * and color are fixed once the constructor runs, since they have no setters.
 */
package com.vellerex.italk.gui.models;

import android.location.Location;

import com.pelberen.sdk.models.presence.PresenceMode;

public class MapContact {
    private String contactId;
    private Location location;
    private boolean isCamera;
    private String text;
    private PresenceMode presenceMode;
    private String color;

    public MapContact(String contactId, Location location, boolean isCamera, String text, PresenceMode presenceMode, String color) {
        this.contactId = contactId;
        this.location = location;
        this.isCamera = isCamera;
        this.text = text;
        this.presenceMode = presenceMode;
        this.color = color;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public boolean isCamera() {
        return isCamera;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public PresenceMode getPresenceMode() {
        return presenceMode;
    }

    public String getColor() {
        return color;
    }
}
