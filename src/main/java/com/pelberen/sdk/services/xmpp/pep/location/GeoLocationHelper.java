/*
 * Converts between Android Location objects and Smack GeoLocation payloads in both directions,
 * returning null for null input. An ExtendLocation also carries text, building and floor, which
 * travel as strings in the GeoLocation and are parsed back to integers on the way back.
 */
package com.pelberen.sdk.services.xmpp.pep.location;

import android.location.Location;

import com.pelberen.sdk.models.location.ExtendLocation;

import java.util.Date;

import org.jivesoftware.smackx.geoloc.packet.GeoLocation;

public class GeoLocationHelper {

    public static GeoLocation convert(Location location) {
        if (location == null) {
            return null;
        }
        // Dispatches on the runtime type, so an ExtendLocation passed with static type Location
        // still keeps its text, building and floor.
        if (location instanceof ExtendLocation) {
            return convert((ExtendLocation) location);
        }
        return GeoLocation.builder()
                .setLat(location.getLatitude())
                .setLon(location.getLongitude())
                .setAccuracy((double) location.getAccuracy())
                .setAlt(location.getAltitude())
                .setBearing((double) location.getBearing())
                .setSpeed((double) location.getSpeed())
                .setTimestamp(new Date(location.getTime()))
                .build();
    }

    public static GeoLocation convert(ExtendLocation location) {
        if (location == null) {
            return null;
        }
        // A null building or floor is sent as an empty string rather than left out.
        return GeoLocation.builder()
                .setLat(location.getLatitude())
                .setLon(location.getLongitude())
                .setAccuracy((double) location.getAccuracy())
                .setAlt(location.getAltitude())
                .setBearing((double) location.getBearing())
                .setSpeed((double) location.getSpeed())
                .setTimestamp(new Date(location.getTime()))
                .setText(location.getText())
                .setBuilding(location.getBuildingId() != null ? Integer.toString(location.getBuildingId()) : "")
                .setFloor(location.getFloor() != null ? Integer.toString(location.getFloor()) : "")
                .build();
    }

    public static ExtendLocation convert(GeoLocation location) {
        if (location == null) {
            return null;
        }
        // Only latitude, longitude, text, floor and building are copied back; accuracy, altitude,
        // bearing, speed and timestamp are not.
        ExtendLocation res = new ExtendLocation();
        res.setLatitude(location.getLat());
        res.setLongitude(location.getLon());
        res.setText(location.getText());
        try {
            // Integer.valueOf throws NumberFormatException for null, empty or non-numeric text, so
            // a floor sent as an empty string by the method above comes back as null.
            res.setFloor(Integer.valueOf(location.getFloor()));
        } catch (NumberFormatException e) {
            res.setFloor(null);
        }
        try {
            res.setBuildingId(Integer.valueOf(location.getBuilding()));
        } catch (NumberFormatException e) {
            res.setBuildingId(null);
        }

        return res;
    }
}
