/*
 * Parses the item child of a geoloc result IQ into a GeoLocationResponse, handing any nested
 * geoloc element to the extension provider registered for it and attaching the parsed GeoLocation
 * to the new response.
 */
package com.pelberen.sdk.services.xmpp.pep.location;

import android.text.TextUtils;

import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.geoloc.packet.GeoLocation;
import org.xmlpull.v1.XmlPullParser;

public class GeoLocationResponseProvider extends IQProvider<GeoLocationResponse> {

    @Override
    public GeoLocationResponse parse(XmlPullParser parser, int i) throws Exception {
        GeoLocation responseExtension = null;
        while(true) {
            int tag = parser.next();
            switch (tag) {
                case XmlPullParser.START_TAG: {
                    if (TextUtils.equals(parser.getName(), GeoLocation.ELEMENT)) {
                        // The delegated provider reads through the geoloc end tag, so the next end
                        // tag at the starting depth i is the one closing item, which ends the
                        // loop; an item holding one geoloc gives a response with exactly that
                        // GeoLocation.
                        responseExtension = (GeoLocation) ProviderManager.getExtensionProvider(GeoLocation.ELEMENT, GeoLocation.NAMESPACE).parse(parser);
                    }
                    break;
                }
                case XmlPullParser.END_TAG: {
                    if (parser.getDepth() == i) {
                        GeoLocationResponse response = new GeoLocationResponse();
                        response.addExtension(responseExtension); // GeoLocation
                        return response;
                    }
                }
            }
        }
    }
}
