/*
 * Turns one presence-change XML element into an XmppPelbeRenPresence that holds an old and a new
 * value for each field. parse walks the element with a pull parser and switches on each start tag.
 * Most fields come from the old and new attributes of their own tag. geoLocation instead holds old
 * and new child elements, each wrapping a geoloc payload that Smack's registered geoloc provider
 * parses. Every value goes straight into one Builder, the only state, and build() runs once at the
 * end.
 */
package com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence;

import android.text.TextUtils;

import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.models.BluetoothStatus;
import com.pelberen.sdk.models.Connectivity;
import com.pelberen.sdk.models.GpsStatus;
import com.pelberen.sdk.models.NetworkType;
import com.pelberen.sdk.models.WifiStatus;
import com.pelberen.sdk.models.presence.PresenceMode;
import com.pelberen.sdk.models.userProfile.CellularStatus;
import com.pelberen.sdk.utils.StringUtils;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.geoloc.packet.GeoLocation;
import org.xmlpull.v1.XmlPullParser;

public class PelbeRenPresenceExtensionProvider extends ExtensionElementProvider<XmppPelbeRenPresence> {

    /**
     * Attribute names for the before and after values; the geoLocation case also uses them as the
     * names of its child elements.
     */
    final String newAttribute = "new";
    final String oldAttribute = "old";

    /**
     * Reads until the end tag at initialDepth, which is the closing tag of the element the parser
     * stood on when called. Errors inside a field are logged and skipped. Errors outside any field
     * are logged and stop the loop, so the caller gets whatever was built up to that point.
     */
    @Override
    public XmppPelbeRenPresence parse(XmlPullParser parser, int initialDepth) throws Exception {
        // Fields whose tag or attribute never appears are not set here and keep whatever the
        // builder starts with.
        XmppPelbeRenPresence.Builder builder = new XmppPelbeRenPresence.Builder();

        while (true) {
            try {
                // Tags with no matching case, such as an unknown field name, pass through the
                // switch untouched because there is no default branch.
                int eventType = parser.next();

                if (eventType == XmlPullParser.START_TAG) {
                    String eventName = parser.getName();
                    switch (eventName) {
                        case "geoLocation":

                            // This case moves the parser by hand, so each next() must land
                            // directly on a tag. The expected order is: start of old, a geoloc
                            // element, end of old, then the same three for new. Text between tags
                            // would make getName return null, and the exception is caught below.
                            try {
                                parser.next();
                                // The old block is optional; when it is absent, the first child
                                // must already be new.
                                if (parser.getName().equals(oldAttribute)) {
                                    parser.next();
                                    if (parser.getName().equals("geoloc")) {

                                        GeoLocation geoLocation;

                                        // The geoloc payload is handed to whatever provider is
                                        // registered for that element and namespace. parse(parser)
                                        // stops on the matching geoloc end tag.
                                        ExtensionElementProvider<ExtensionElement> extensionProvider = ProviderManager.getExtensionProvider("geoloc", GeoLocation.NAMESPACE);
                                        try {
                                            geoLocation = (GeoLocation) extensionProvider.parse(parser);
                                        } catch (Exception e) {
                                            // A geoloc that fails to parse still records an empty
                                            // GeoLocation, so this side is set even when its
                                            // content was unusable.
                                            geoLocation = GeoLocation.builder().build();
                                        }

                                        builder.setOldGeoLocation(geoLocation);
                                        // Steps from the geoloc end tag to the end tag of old.
                                        parser.next();
                                    }
                                    // Runs whether or not a geoloc was found. For an empty old
                                    // element the parser is already on its end tag here, and this
                                    // step reaches the start of new.
                                    parser.next();
                                }

                                // Same walk for new. Afterwards the parser sits on the end tag of
                                // geoLocation, which the main loop therefore never sees.
                                if (parser.getName().equals(newAttribute)) {
                                    parser.next();
                                    if (parser.getName().equals("geoloc")) {

                                        GeoLocation geoLocation;

                                        ExtensionElementProvider<ExtensionElement> extensionProvider = ProviderManager.getExtensionProvider("geoloc", GeoLocation.NAMESPACE);
                                        try {
                                            geoLocation = (GeoLocation) extensionProvider.parse(parser);
                                        } catch (Exception e) {
                                            geoLocation = GeoLocation.builder().build();
                                        }

                                        builder.setNewGeoLocation(geoLocation);
                                        parser.next();
                                    }
                                    parser.next();
                                }

                            } catch (Exception e) {
                                // One try covers both sides, so an error while reading old also
                                // leaves new unset.
                                Logger.warn(getClass().getSimpleName(), "error while trying to parse geoLocation", e);
                            }


                            break;
                        case "batteryLevel":
                            try {
                                // getAttributeValue gives null for a missing attribute, and
                                // TextUtils.isEmpty treats that as empty. Only values that pass
                                // StringUtils.isInteger reach Integer.parseInt; an attribute of 87
                                // is stored as the int 87.
                                String oldValue = parser.getAttributeValue(null, oldAttribute);
                                if (!TextUtils.isEmpty(oldValue) && StringUtils.isInteger(oldValue)) {
                                    builder.setOldBatteryLevel(Integer.parseInt(oldValue));
                                }

                                String newValue = parser.getAttributeValue(null, newAttribute);
                                if (!TextUtils.isEmpty(newValue) && StringUtils.isInteger(newValue)) {
                                    builder.setNewBatteryLevel(Integer.parseInt(newValue));
                                }
                            } catch (Exception e) {
                                // Each case has its own try, so a bad value here is logged and the
                                // loop goes on with the next tag.
                                Logger.warn(getClass().getSimpleName(), "error while trying to parse batteryLevel", e);
                            }
                            break;
                        case "gpsStatus":
                            try {
                                // Enum-like fields are converted through each type's fromString. A
                                // missing or empty attribute leaves that side unset without
                                // calling fromString. The same pattern repeats for connectivity,
                                // wifi, cellular, bluetooth, mobile network type and availability.
                                String oldValue = parser.getAttributeValue(null, oldAttribute);
                                if (!TextUtils.isEmpty(oldValue)) {
                                    builder.setOldGpsStatus(GpsStatus.fromString(oldValue));
                                }

                                String newValue = parser.getAttributeValue(null, newAttribute);
                                if (!TextUtils.isEmpty(newValue)) {
                                    builder.setNewGpsStatus(GpsStatus.fromString(newValue));
                                }
                            } catch (Exception e) {
                                Logger.warn(getClass().getSimpleName(), "error while trying to parse gpsStatus", e);
                            }


                            break;
                        case "connectivity":
                            try {
                                String oldValue = parser.getAttributeValue(null, oldAttribute);
                                if (!TextUtils.isEmpty(oldValue)) {
                                    builder.setOldConnectivity(Connectivity.fromString(oldValue));
                                }

                                String newValue = parser.getAttributeValue(null, newAttribute);
                                if (!TextUtils.isEmpty(newValue)) {
                                    builder.setNewConnectivity(Connectivity.fromString(newValue));
                                }
                            } catch (Exception e) {
                                Logger.warn(getClass().getSimpleName(), "error while trying to parse connectivity", e);
                            }


                            break;
                        case "wifiStatus":
                            try {
                                String oldValue = parser.getAttributeValue(null, oldAttribute);
                                if (!TextUtils.isEmpty(oldValue)) {
                                    builder.setOldWifiStatus(WifiStatus.fromString(oldValue));
                                }

                                String newValue = parser.getAttributeValue(null, newAttribute);
                                if (!TextUtils.isEmpty(newValue)) {
                                    builder.setNewWifiStatus(WifiStatus.fromString(newValue));
                                }
                            } catch (Exception e) {
                                Logger.warn(getClass().getSimpleName(), "error while trying to parse wifiStatus", e);
                            }

                            break;
                        case "cellularStatus":
                            try {
                                String oldValue = parser.getAttributeValue(null, oldAttribute);
                                if (!TextUtils.isEmpty(oldValue)) {
                                    builder.setOldCellularStatus(CellularStatus.fromString(oldValue));
                                }

                                String newValue = parser.getAttributeValue(null, newAttribute);
                                if (!TextUtils.isEmpty(newValue)) {
                                    builder.setNewCellularStatus(CellularStatus.fromString(newValue));
                                }
                            } catch (Exception e) {
                                Logger.warn(getClass().getSimpleName(), "error while trying to parse cellularStatus", e);
                            }

                            break;
                        case "bluetoothStatus":
                            try {
                                String oldValue = parser.getAttributeValue(null, oldAttribute);
                                if (!TextUtils.isEmpty(oldValue)) {
                                    builder.setOldBluetoothStatus(BluetoothStatus.fromString(oldValue));
                                }

                                String newValue = parser.getAttributeValue(null, newAttribute);
                                if (!TextUtils.isEmpty(newValue)) {
                                    builder.setNewBluetoothStatus(BluetoothStatus.fromString(newValue));
                                }

                            } catch (Exception e) {
                                Logger.warn(getClass().getSimpleName(), "error while trying to parse bluetoothStatus", e);
                            }

                            break;
                        case "mobileNetworkType":
                            try {
                                // The mobileNetworkType tag maps to the NetworkType type.
                                String oldValue = parser.getAttributeValue(null, oldAttribute);
                                if (!TextUtils.isEmpty(oldValue)) {
                                    builder.setOldMobileNetworkType(NetworkType.fromString(oldValue));
                                }

                                String newValue = parser.getAttributeValue(null, newAttribute);
                                if (!TextUtils.isEmpty(newValue)) {
                                    builder.setNewMobileNetworkType(NetworkType.fromString(newValue));
                                }

                            } catch (Exception e) {
                                Logger.warn(getClass().getSimpleName(), "error while trying to parse mobileNetworkType", e);
                            }

                            break;
                        case "signalLevel":
                            try {
                                String oldValue = parser.getAttributeValue(null, oldAttribute);
                                // Checked like batteryLevel, integers only. On the new side the if
                                // has no braces, so only the setter call is conditional.
                                if (!TextUtils.isEmpty(oldValue) && StringUtils.isInteger(oldValue)) {
                                    builder.setOldSignalLevel(Integer.parseInt(oldValue));
                                }

                                String newValue = parser.getAttributeValue(null, newAttribute);
                                if (!TextUtils.isEmpty(newValue) && StringUtils.isInteger(newValue))
                                    builder.setNewSignalLevel(Integer.parseInt(newValue));
                            } catch (Exception e) {
                                Logger.warn(getClass().getSimpleName(), "error while trying to parse signalLevel", e);
                            }
                            break;
                        case "availability":
                            try {
                                String oldValue = parser.getAttributeValue(null, oldAttribute);
                                if (!TextUtils.isEmpty(oldValue)) {
                                    // Availability is read as a PresenceMode.
                                    builder.setOldAvailability(PresenceMode.fromString(oldValue));
                                }

                                String newValue = parser.getAttributeValue(null, newAttribute);
                                if (!TextUtils.isEmpty(newValue)) {
                                    builder.setNewAvailability(PresenceMode.fromString(newValue));
                                }
                            } catch (Exception e) {
                                Logger.warn(getClass().getSimpleName(), "error while trying to parse availability", e);
                            }


                            break;
                        case "applicationData":
                            try {
                                // Application data is kept as the raw attribute string with no
                                // conversion. An empty string counts as absent.
                                String oldValue = parser.getAttributeValue(null, oldAttribute);
                                if (!TextUtils.isEmpty(oldValue)) {
                                    builder.setOldApplicationData(oldValue);
                                }

                                String newValue = parser.getAttributeValue(null, newAttribute);
                                if (!TextUtils.isEmpty(newValue)) {
                                    builder.setNewApplicationData(newValue);
                                }

                            } catch (Exception e) {
                                Logger.warn(getClass().getSimpleName(), "error while trying to parse applicationData", e);
                            }

                            break;
                    }

                } else if (eventType == XmlPullParser.END_TAG
                        && parser.getDepth() == initialDepth) {
                    // Reached only for the element's own closing tag. End tags of nested field
                    // elements are deeper and pass through.
                    break;
                }
            } catch (Exception e) {
                // Covers errors outside a field's own try, such as from parser.next() itself.
                // Parsing ends and the partial result is returned rather than rethrown.
                Logger.error(getClass().getSimpleName(), "Parse error", e);
                break;
            }
        }

        // Runs once, after the loop stops for either reason.
        return builder.build();
    }
}
