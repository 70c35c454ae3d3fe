/*
 * Turns a contact's presence into display-ready strings for map details, converting each status
 * enum to text through EnumsDisplayers once, at construction. Battery and signal stay numeric and
 * are formatted only when read, with -1 shown as the localized unknown text. A Context is needed
 * both to build the instance and to read those two numeric values.
 */
package com.vellerex.italk.gui.models;

import android.content.Context;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.helpers.EnumsDisplayers;
import com.pelberen.sdk.models.presence.PelbeRenPresence;

public class MapContactExtendData {

    private String contactId;
    private int batteryLevel;
    private String gpsStatus;
    private String connectivity;
    private String availability;
    private String wifiStatus;
    private String bluetoothStatus;
    private String mobileNetworkType;
    private String cellularStatus;
    private int signalLevel;

    public MapContactExtendData(Context context, String contactId, PelbeRenPresence presence) {
        this.contactId = contactId;
        // With a null presence only contactId is set, and every other field keeps its Java
        // default, null or 0.
        if (presence != null) {
            this.batteryLevel = presence.getBatteryLevel();
            this.gpsStatus = EnumsDisplayers.getGpsValueToString(context, presence.getGpsStatus());
            this.connectivity = EnumsDisplayers.getConnectivityValueToString(context, presence.getConnectivity());
            this.availability = EnumsDisplayers.getPresenceValueToString(context, presence.getAvailability());
            this.wifiStatus = EnumsDisplayers.getWifiStatusValueToString(context, presence.getWifiStatus());
            this.bluetoothStatus= EnumsDisplayers.getBluetoothStatusValueToString(context, presence.getBluetoothStatus());;
            this.mobileNetworkType = EnumsDisplayers.getNetworkTypeValueToString(context, presence.getNetworkType());
            this.cellularStatus = EnumsDisplayers.getCellularStatusValueToString(context, presence.getCellularStatus());
            this.signalLevel = presence.getSignalLevel();
        }
    }

    /**
     * -1 marks an unknown level: 57 gives "57%", while -1 gives the R.string.unknown text.
     */
    public String getBatteryLevel(Context context) {
        return batteryLevel != -1 ? batteryLevel + "%" : context.getString(R.string.unknown);
    }

    public String getGpsStatus() {
        return gpsStatus;
    }

    public String getConnectivity() {
        return connectivity;
    }

    public String getAvailability() {
        return availability;
    }

    public String getWifiStatus() {
        return wifiStatus;
    }

    public String getBluetoothStatus() {
        return bluetoothStatus;
    }

    public String getMobileNetworkType() {
        return mobileNetworkType;
    }

    public String getCellularStatus() {
        return cellularStatus;
    }

    /**
     * Same -1 rule as battery but without a unit: 3 gives "3".
     */
    public String getSignalLevel(Context context) {
        return signalLevel != -1 ? "" + signalLevel : context.getString(R.string.unknown);
    }

    public String getContactId() {
        return contactId;
    }
}
