/*
 * Maps each device status enum of a user's extended presence to a localized string, one static
 * method per enum, with no shared state. Each method checks for null before switching, since a
 * switch on a null enum throws NullPointerException. The default branch then covers Unknown and
 * any constant not listed. Every text is read through the given context, so the context must not
 * be null.
 */
package com.vellerex.italk.gui.views.helpers;

import android.content.Context;

import com.vellerex.italk.R;
import com.pelberen.sdk.models.BluetoothStatus;
import com.pelberen.sdk.models.Connectivity;
import com.pelberen.sdk.models.GpsStatus;
import com.pelberen.sdk.models.NetworkType;
import com.pelberen.sdk.models.WifiStatus;
import com.pelberen.sdk.models.presence.PresenceMode;
import com.pelberen.sdk.models.userProfile.CellularStatus;

/**
 * The texts shown for the device status values of a user's extended presence. A null value, and
 * every Unknown, show the unknown text.
 */
public class EnumsDisplayers {

    public static String getGpsValueToString(Context context, GpsStatus gpsStatus) {
        if (gpsStatus == null) {
            return context.getString(R.string.unknown);
        }
        switch (gpsStatus) {
            case on:
                return context.getString(R.string.on);
            case off:
                return context.getString(R.string.off);
            // noSignal has a text of its own, distinct from both on and off.
            case noSignal:
                return context.getString(R.string.no_signal);
            default:
                return context.getString(R.string.unknown);
        }
    }

    /**
     * Connecting_Voice is the state in which only chat works, and Connecting_Chat the one in which
     * only PTT works, as the enum's own names for them say.
     */
    public static String getConnectivityValueToString(Context context, Connectivity connectivity) {
        if (connectivity == null) {
            return context.getString(R.string.unknown);
        }
        switch (connectivity) {
            case No_Internet:
                return context.getString(R.string.no_internet);
            case Connecting:
                return context.getString(R.string.connecting);
            case Connecting_Voice:
                return context.getString(R.string.chat_only);
            case Connecting_Chat:
                return context.getString(R.string.ptt_only);
            // Connected shares the online text with PresenceMode.available, so the same word can
            // appear in the connectivity and presence rows.
            case Connected:
                return context.getString(R.string.online);
            case Offline:
                return context.getString(R.string.offline);
            // Reached by any constant not listed above, so a new connectivity state shows as
            // unknown until a case is added here.
            default:
                return context.getString(R.string.unknown);
        }
    }

    public static String getPresenceValueToString(Context context, PresenceMode presenceMode) {
        if (presenceMode == null) {
            return context.getString(R.string.unknown);
        }
        switch (presenceMode) {
            case available:
                return context.getString(R.string.online);
            case away:
                return context.getString(R.string.away);
            case dnd:
                return context.getString(R.string.do_not_disturb);
            case emergency:
                return context.getString(R.string.emergency);
            case standby:
                return context.getString(R.string.standby);
            case unavailable:
                // unavailable shows the same offline text as Connectivity.Offline, while away,
                // dnd, emergency and standby each have their own text.
                return context.getString(R.string.offline);
            default:
                return context.getString(R.string.unknown);
        }
    }

    public static String getWifiStatusValueToString(Context context, WifiStatus wifiStatus) {
        if (wifiStatus == null) {
            return context.getString(R.string.unknown);
        }
        // On and Connected map to different texts, so on alone never reads as connected.
        switch (wifiStatus) {
            case On:
                return context.getString(R.string.on);
            case Off:
                return context.getString(R.string.off);
            case Connected:
                return context.getString(R.string.connected);
            default:
                return context.getString(R.string.unknown);
        }
    }

    /**
     * Same mapping and the same three texts as the WiFi method.
     */
    public static String getBluetoothStatusValueToString(Context context, BluetoothStatus bluetoothStatus) {
        if (bluetoothStatus == null) {
            return context.getString(R.string.unknown);
        }
        switch (bluetoothStatus) {
            case On:
                return context.getString(R.string.on);
            case Off:
                return context.getString(R.string.off);
            case Connected:
                return context.getString(R.string.connected);
            default:
                return context.getString(R.string.unknown);
        }
    }

    /**
     * The generation and transport names (2G, 3G, 4G, Mobile, WiFi) are the same in every
     * language, so they are shown as the enum names them; None shows the no-network text.
     */
    public static String getNetworkTypeValueToString(Context context, NetworkType networkType) {
        // Unknown is tested by hand because this method has no switch default to catch it.
        if (networkType == null || networkType == NetworkType.Unknown) {
            return context.getString(R.string.unknown);
        }
        if (networkType == NetworkType.NETWORK_TYPE_NONE) {
            return context.getString(R.string.no_network);
        }
        // Every other constant shows its toString text untranslated, so a new constant appears
        // without a code change.
        return networkType.toString();
    }

    /**
     * Same on, off and connected texts as the WiFi and Bluetooth methods, so changing one of those
     * strings changes all three rows.
     */
    public static String getCellularStatusValueToString(Context context, CellularStatus cellularStatus) {
        if (cellularStatus == null) {
            return context.getString(R.string.unknown);
        }
        switch (cellularStatus) {
            case On:
                return context.getString(R.string.on);
            case Off:
                return context.getString(R.string.off);
            case Connected:
                return context.getString(R.string.connected);
            default:
                return context.getString(R.string.unknown);
        }
    }
}
