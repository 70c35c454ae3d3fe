/*
 * Callback receiving a contact's bare JID and the GeoLocation it just published over PEP.
 */
package com.pelberen.sdk.services.xmpp.pep.location;

import org.jivesoftware.smackx.geoloc.packet.GeoLocation;
import org.jxmpp.jid.BareJid;

public interface LocationListener {
    void onLocationUpdated(BareJid from, GeoLocation geoLocation);
}
