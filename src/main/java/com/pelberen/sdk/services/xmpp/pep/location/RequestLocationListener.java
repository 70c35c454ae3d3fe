/*
 * Supplies the location sent back when a peer asks directly; returning null sends an empty geoloc.
 */
package com.pelberen.sdk.services.xmpp.pep.location;

import org.jivesoftware.smackx.geoloc.packet.GeoLocation;

public interface RequestLocationListener {
    GeoLocation getLocationToPublish();
}
