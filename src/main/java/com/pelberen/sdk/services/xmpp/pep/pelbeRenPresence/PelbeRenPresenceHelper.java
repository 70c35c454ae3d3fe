/*
 * Converts between the app-side PelbeRenPresence model and the XMPP-side XmppPelbeRenPresence,
 * which stores each field as an old and new pair. convert packs two model snapshots into one pair
 * object. convertOldPelbeRenPresence and convertNewPelbeRenPresence each unpack one side. All
 * methods are static and keep no state.
 */
package com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence;

import com.pelberen.sdk.models.BluetoothStatus;
import com.pelberen.sdk.models.Connectivity;
import com.pelberen.sdk.models.GpsStatus;
import com.pelberen.sdk.models.NetworkType;
import com.pelberen.sdk.models.WifiStatus;
import com.pelberen.sdk.models.location.ExtendLocation;
import com.pelberen.sdk.models.presence.PresenceMode;
import com.pelberen.sdk.models.presence.PelbeRenPresence;
import com.pelberen.sdk.models.userProfile.CellularStatus;
import com.pelberen.sdk.services.xmpp.pep.location.GeoLocationHelper;

import org.jivesoftware.smackx.geoloc.packet.GeoLocation;

public class PelbeRenPresenceHelper {
    /**
     * Either argument may be null; a null side skips all of that side's setters, leaving those
     * values at the builder's starting state. Each side copies eleven fields, and the location is
     * turned into a GeoLocation through GeoLocationHelper.
     */
    public static XmppPelbeRenPresence convert(PelbeRenPresence oldPelbeRenPresence, PelbeRenPresence newPelbeRenPresence) {
        XmppPelbeRenPresence.Builder builder = XmppPelbeRenPresence.builder();
        if (oldPelbeRenPresence != null) {
            builder
                    .setOldBatteryLevel(oldPelbeRenPresence.getBatteryLevel())
                    .setOldGeoLocation(GeoLocationHelper.convert(oldPelbeRenPresence.getLocation()))
                    .setOldConnectivity(oldPelbeRenPresence.getConnectivity())
                    .setOldApplicationData(oldPelbeRenPresence.getApplicationData())
                    .setOldBluetoothStatus(oldPelbeRenPresence.getBluetoothStatus())
                    .setOldGpsStatus(oldPelbeRenPresence.getGpsStatus())
                    .setOldMobileNetworkType(oldPelbeRenPresence.getNetworkType())
                    .setOldAvailability(oldPelbeRenPresence.getAvailability())
                    .setOldSignalLevel(oldPelbeRenPresence.getSignalLevel())
                    .setOldWifiStatus(oldPelbeRenPresence.getWifiStatus())
                    .setOldCellularStatus(oldPelbeRenPresence.getCellularStatus());
        }

        if (newPelbeRenPresence != null) {
            builder
                    .setNewBatteryLevel(newPelbeRenPresence.getBatteryLevel())
                    .setNewGeoLocation(GeoLocationHelper.convert(newPelbeRenPresence.getLocation()))
                    .setNewConnectivity(newPelbeRenPresence.getConnectivity())
                    .setNewApplicationData(newPelbeRenPresence.getApplicationData())
                    .setNewBluetoothStatus(newPelbeRenPresence.getBluetoothStatus())
                    .setNewGpsStatus(newPelbeRenPresence.getGpsStatus())
                    .setNewMobileNetworkType(newPelbeRenPresence.getNetworkType())
                    .setNewAvailability(newPelbeRenPresence.getAvailability())
                    .setNewSignalLevel(newPelbeRenPresence.getSignalLevel())
                    .setNewWifiStatus(newPelbeRenPresence.getWifiStatus())
                    .setNewCellularStatus(newPelbeRenPresence.getCellularStatus());

        }

        return builder.build();
    }

    /**
     * value must be non-null. Every getter result is dereferenced without a check, so each pair
     * object must exist even when its old value is null.
     */
    public static PelbeRenPresence convertOldPelbeRenPresence(XmppPelbeRenPresence value) {

        ExtendLocation oldLocation = null;
        // A location is created only when latitude and longitude are both present; otherwise it
        // stays null. For example, lat 52.5 with lon null gives no location. Only these two
        // coordinates are copied into ExtendLocation, so other geoloc fields are dropped.
        if (value.getGeoLocation().getOldValue() != null && value.getGeoLocation().getOldValue().getLat() != null && value.getGeoLocation().getOldValue().getLon() != null) {
            oldLocation = new ExtendLocation();
            oldLocation.setLatitude(value.getGeoLocation().getOldValue().getLat());
            oldLocation.setLongitude(value.getGeoLocation().getOldValue().getLon());
        }

        // Argument order must match the PelbeRenPresence constructor. Battery level and signal
        // level are both integers here, so swapping them would still compile.
        return new PelbeRenPresence(
                value.getBatteryLevel().getOldValue(),
                value.getGpsStatus().getOldValue(),
                value.getConnectivity().getOldValue(),
                value.getWifiStatus().getOldValue(),
                value.getCellularStatus().getOldValue(),
                value.getBluetoothStatus().getOldValue(),
                value.getMobileNetworkType().getOldValue(),
                value.getSignalLevel().getOldValue(),
                oldLocation,
                value.getAvailability().getOldValue(),
                value.getApplicationData().getOldValue());
    }

    /**
     * Mirror of convertOldPelbeRenPresence for the new side of each pair; value must be
     * non-null.
     */
    public static PelbeRenPresence convertNewPelbeRenPresence(XmppPelbeRenPresence value) {
        // Same coordinate rule as the old side: both latitude and longitude must be present.
        ExtendLocation newLocation = null;
        if (value.getGeoLocation().getNewValue() != null && value.getGeoLocation().getNewValue().getLat() != null && value.getGeoLocation().getNewValue().getLon() != null) {
            newLocation = new ExtendLocation();
            newLocation.setLatitude(value.getGeoLocation().getNewValue().getLat());
            newLocation.setLongitude(value.getGeoLocation().getNewValue().getLon());
        }

        return new PelbeRenPresence(
                value.getBatteryLevel().getNewValue(),
                value.getGpsStatus().getNewValue(),
                value.getConnectivity().getNewValue(),
                value.getWifiStatus().getNewValue(),
                value.getCellularStatus().getNewValue(),
                value.getBluetoothStatus().getNewValue(),
                value.getMobileNetworkType().getNewValue(),
                value.getSignalLevel().getNewValue(),
                newLocation,
                value.getAvailability().getNewValue(),
                value.getApplicationData().getNewValue());
    }
}
