/*
 * Holds eleven device-state pairs, each an old and a new value wrapped in PepElement, and
 * serializes them as the widebridgepresence extension element. Instances come from Builder, which
 * starts every pair from a default so toXML always has a PepElement to read; the setters then fill
 * in one side at a time. toXML writes ten pairs as attributes on empty child elements. It writes
 * geoLocation as nested old and new elements, because those values are XML elements themselves.
 * The manager publishes these objects, returns them to requesters and passes parsed ones to
 * listeners.
 */
package com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence;

import com.pelberen.sdk.models.BluetoothStatus;
import com.pelberen.sdk.models.Connectivity;
import com.pelberen.sdk.models.GpsStatus;
import com.pelberen.sdk.models.NetworkType;
import com.pelberen.sdk.models.WifiStatus;
import com.pelberen.sdk.models.presence.PresenceMode;
import com.pelberen.sdk.models.userProfile.CellularStatus;
import com.pelberen.sdk.services.xmpp.pep.PepElement;

import java.io.Serializable;

import org.jivesoftware.smack.packet.Element;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.jivesoftware.smackx.geoloc.packet.GeoLocation;

public class XmppPelbeRenPresence implements ExtensionElement, Serializable {
    public static final String ELEMENT = "widebridgepresence";
    public static final String NAMESPACE = "http://jabber.org/protocol/widebridgepresence";
    /**
     * These two names are the attribute names on the simple children and the wrapper element names
     * inside geoLocation.
     */
    private static final String newAttribute = "new";
    private static final String oldAttribute = "old";
    private final PepElement<PresenceMode> availability;
    private final PepElement<String> applicationData;
    private final PepElement<BluetoothStatus> bluetoothStatus;
    private final PepElement<Integer> batteryLevel;
    private final PepElement<CellularStatus> cellularStatus;
    private final PepElement<Connectivity> connectivity;
    private final PepElement<GeoLocation> geoLocation;
    private final PepElement<GpsStatus> gpsStatus;
    private final PepElement<NetworkType> mobileNetworkType;
    private final PepElement<Integer> signalLevel;
    private final PepElement<WifiStatus> wifiStatus;
    /**
     * Changing this value makes instances serialized under a different value fail to deserialize.
     */
    private static final long serialVersionUID = 2;

    @Override
    public String getElementName() {
        return "widebridgepresence";
    }

    @Override
    public String getNamespace() {
        return "http://jabber.org/protocol/widebridgepresence";
    }

    /**
     * The parameter order differs from the field order. toXML dereferences every PepElement, so
     * none may be null; the builder always supplies all eleven.
     */
    public XmppPelbeRenPresence(PepElement<GeoLocation> geoLocation, PepElement<Integer> batteryLevel, PepElement<GpsStatus> gpsStatus, PepElement<Connectivity> connectivity, PepElement<WifiStatus> wifiStatus, PepElement<CellularStatus> cellularStatus, PepElement<BluetoothStatus> bluetoothStatus, PepElement<NetworkType> mobileNetworkType, PepElement<Integer> signalLevel, PepElement<PresenceMode> availability, PepElement<String> applicationData) {
        this.geoLocation = geoLocation;
        this.batteryLevel = batteryLevel;
        this.availability = availability;
        this.gpsStatus = gpsStatus;
        this.connectivity = connectivity;
        this.wifiStatus = wifiStatus;
        this.cellularStatus = cellularStatus;
        this.bluetoothStatus = bluetoothStatus;
        this.mobileNetworkType = mobileNetworkType;
        this.signalLevel = signalLevel;
        this.applicationData = applicationData;
    }

    public PepElement<GeoLocation> getGeoLocation() {
        return this.geoLocation;
    }

    public PepElement<Integer> getBatteryLevel() {
        return this.batteryLevel;
    }

    public PepElement<PresenceMode> getAvailability() {
        return this.availability;
    }

    public PepElement<GpsStatus> getGpsStatus() {
        return this.gpsStatus;
    }

    public PepElement<Connectivity> getConnectivity() {
        return this.connectivity;
    }

    public PepElement<WifiStatus> getWifiStatus() {
        return this.wifiStatus;
    }

    public PepElement<CellularStatus> getCellularStatus() {
        return this.cellularStatus;
    }

    public PepElement<BluetoothStatus> getBluetoothStatus() {
        return this.bluetoothStatus;
    }

    public PepElement<NetworkType> getMobileNetworkType() {
        return this.mobileNetworkType;
    }

    public PepElement<Integer> getSignalLevel() {
        return this.signalLevel;
    }

    public PepElement<String> getApplicationData() {
        return this.applicationData;
    }

    @Override
    public CharSequence toXML(String enclosingNamespace) {
        // Opens the widebridgepresence element with its namespace taken from getElementName and
        // getNamespace.
        XmlStringBuilder xml = new XmlStringBuilder((ExtensionElement) this);
        xml.rightAngleBracket();
        // Children follow this fixed order, not the field order. With batteryLevel old 80 and new
        // 75, the first child is <batteryLevel old='80' new='75'/>, and a null side, as in the
        // default availability, becomes an empty attribute value.
        xml.append(getXmlStringBuilder("batteryLevel", this.batteryLevel)).append(getXmlStringBuilder("gpsStatus", this.gpsStatus)).append(getXmlStringBuilder("connectivity", this.connectivity)).append(getXmlStringBuilder("wifiStatus", this.wifiStatus)).append(getXmlStringBuilder("cellularStatus", this.cellularStatus)).append(getXmlStringBuilder("bluetoothStatus", this.bluetoothStatus)).append(getXmlStringBuilder("mobileNetworkType", this.mobileNetworkType)).append(getXmlStringBuilder("signalLevel", this.signalLevel)).append(getXmlStringBuilder("availability", this.availability)).append(getXmlStringBuilder("geoLocation", this.geoLocation.getOldValue(), this.geoLocation.getNewValue())).append(getXmlStringBuilder("applicationData", this.applicationData));
        xml.closeElement((ExtensionElement) this);
        return xml;
    }

    /**
     * GeoLocation values are elements, so they are nested as geoLocation, then old and new
     * wrappers; an absent value leaves its wrapper empty.
     */
    private static XmlStringBuilder getXmlStringBuilder(String elementName, Element oldElement, Element newElement) {
        XmlStringBuilder xmlStringBuilder = new XmlStringBuilder();
        // str is the empty text used for a null old value, and it is reused as the text for a null
        // new value.
        String str = "";
        XmlStringBuilder append = xmlStringBuilder.openElement(elementName).openElement(oldAttribute).append(oldElement != null ? oldElement.toXML(null) : str).closeElement(oldAttribute).openElement(newAttribute);
        if (newElement != null) {
            str = newElement.toXML(null).toString();
        }
        return append.append(str).closeElement(newAttribute).closeElement(elementName);
    }

    private static XmlStringBuilder getXmlStringBuilder(String elementName, PepElement<?> pepElement) {
        // Values go through toString(), so enums and Integers appear in their string form; a null
        // side becomes an empty string rather than an omitted attribute.
        return new XmlStringBuilder().halfOpenElement(elementName).attribute(oldAttribute, pepElement.getOldValue() != null ? pepElement.getOldValue().toString() : "").attribute(newAttribute, pepElement.getNewValue() != null ? pepElement.getNewValue().toString() : "").closeEmptyElement();
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private PepElement<String> applicationData;
        private PepElement<PresenceMode> availability;
        private PepElement<BluetoothStatus> bluetoothStatus;
        /**
         * Battery level uses -1 on both sides as its default, as signalLevel does below.
         */
        private PepElement<Integer> batteryLevel = new PepElement<>(-1, -1);
        private PepElement<CellularStatus> cellularStatus;
        private PepElement<Connectivity> connectivity;
        private PepElement<GeoLocation> geoLocation;
        private PepElement<GpsStatus> gpsStatus;
        private PepElement<NetworkType> mobileNetworkType;
        private PepElement<Integer> signalLevel;
        private PepElement<WifiStatus> wifiStatus;

        public Builder() {
            // Two separate empty GeoLocation instances, so the old and new sides do not start out
            // as the same object.
            this.geoLocation = new PepElement<>(GeoLocation.builder().build(), GeoLocation.builder().build());
            Integer valueOf = -1;
            // Availability has no Unknown default; both sides stay null until they are set, and
            // toXML writes them as empty attributes.
            this.availability = new PepElement<>(null, null);
            this.gpsStatus = new PepElement<>(GpsStatus.Unknown, GpsStatus.Unknown);
            this.connectivity = new PepElement<>(Connectivity.Unknown, Connectivity.Unknown);
            this.wifiStatus = new PepElement<>(WifiStatus.Unknown, WifiStatus.Unknown);
            this.cellularStatus = new PepElement<>(CellularStatus.Unknown, CellularStatus.Unknown);
            this.bluetoothStatus = new PepElement<>(BluetoothStatus.Unknown, BluetoothStatus.Unknown);
            this.mobileNetworkType = new PepElement<>(NetworkType.Unknown, NetworkType.Unknown);
            this.signalLevel = new PepElement<>(valueOf, valueOf);
            this.applicationData = new PepElement<>();
        }

        /**
         * Each setter changes one side of one pair and returns the builder for chaining; calling
         * the same setter again overwrites, so the last call wins.
         */
        public Builder setOldGpsStatus(GpsStatus oldGpsStatus) {
            this.gpsStatus.setOldValue(oldGpsStatus);
            return this;
        }

        public Builder setNewGpsStatus(GpsStatus newGpsStatus) {
            this.gpsStatus.setNewValue(newGpsStatus);
            return this;
        }

        public Builder setOldConnectivity(Connectivity oldConnectivity) {
            this.connectivity.setOldValue(oldConnectivity);
            return this;
        }

        public Builder setNewConnectivity(Connectivity newConnectivity) {
            this.connectivity.setNewValue(newConnectivity);
            return this;
        }

        public Builder setOldWifiStatus(WifiStatus oldWifiStatus) {
            this.wifiStatus.setOldValue(oldWifiStatus);
            return this;
        }

        public Builder setNewWifiStatus(WifiStatus newWifiStatus) {
            this.wifiStatus.setNewValue(newWifiStatus);
            return this;
        }

        public Builder setOldCellularStatus(CellularStatus oldCellularStatus) {
            this.cellularStatus.setOldValue(oldCellularStatus);
            return this;
        }

        public Builder setNewCellularStatus(CellularStatus newCellularStatus) {
            this.cellularStatus.setNewValue(newCellularStatus);
            return this;
        }

        public Builder setOldBluetoothStatus(BluetoothStatus oldBluetoothStatus) {
            this.bluetoothStatus.setOldValue(oldBluetoothStatus);
            return this;
        }

        public Builder setNewBluetoothStatus(BluetoothStatus newBluetoothStatus) {
            this.bluetoothStatus.setNewValue(newBluetoothStatus);
            return this;
        }

        public Builder setOldMobileNetworkType(NetworkType oldMobileNetworkType) {
            this.mobileNetworkType.setOldValue(oldMobileNetworkType);
            return this;
        }

        public Builder setNewMobileNetworkType(NetworkType newMobileNetworkType) {
            this.mobileNetworkType.setNewValue(newMobileNetworkType);
            return this;
        }

        public Builder setOldAvailability(PresenceMode oldAvailability) {
            this.availability.setOldValue(oldAvailability);
            return this;
        }

        public Builder setNewAvailability(PresenceMode newAvailability) {
            this.availability.setNewValue(newAvailability);
            return this;
        }

        /**
         * Boxes the int to match the pair's Integer type.
         */
        public Builder setOldSignalLevel(int oldSignalLevel) {
            this.signalLevel.setOldValue(Integer.valueOf(oldSignalLevel));
            return this;
        }

        public Builder setNewSignalLevel(int newSignalLevel) {
            this.signalLevel.setNewValue(Integer.valueOf(newSignalLevel));
            return this;
        }

        public Builder setOldApplicationData(String oldApplicationData) {
            this.applicationData.setOldValue(oldApplicationData);
            return this;
        }

        public Builder setNewApplicationData(String newApplicationData) {
            this.applicationData.setNewValue(newApplicationData);
            return this;
        }

        /**
         * Package-private, unlike the other setters, so only code in this package can set the
         * geolocation sides.
         */
        Builder setOldGeoLocation(GeoLocation geoLocation) {
            this.geoLocation.setOldValue(geoLocation);
            return this;
        }

        Builder setNewGeoLocation(GeoLocation newGeoLocation) {
            this.geoLocation.setNewValue(newGeoLocation);
            return this;
        }

        public Builder setOldBatteryLevel(int oldBatteryLevel) {
            this.batteryLevel.setOldValue(Integer.valueOf(oldBatteryLevel));
            return this;
        }

        public Builder setNewBatteryLevel(int newBatteryLevel) {
            this.batteryLevel.setNewValue(Integer.valueOf(newBatteryLevel));
            return this;
        }

        /**
         * Passes the builder's own PepElement instances rather than new ones, so a builder that is
         * reused after build() shares them with the earlier result.
         */
        public XmppPelbeRenPresence build() {
            return new XmppPelbeRenPresence(this.geoLocation, this.batteryLevel, this.gpsStatus, this.connectivity, this.wifiStatus, this.cellularStatus, this.bluetoothStatus, this.mobileNetworkType, this.signalLevel, this.availability, this.applicationData);
        }
    }

    /**
     * Returns null when the message has no element with this name and namespace; the cast relies
     * on the registered extension provider having produced this type.
     */
    public static XmppPelbeRenPresence from(Message message) {
        return (XmppPelbeRenPresence) message.getExtension(getELEMENT(), getNAMESPACE());
    }

    public static String getELEMENT() {
        return "widebridgepresence";
    }

    public static String getNAMESPACE() {
        return "http://jabber.org/protocol/widebridgepresence";
    }
}
