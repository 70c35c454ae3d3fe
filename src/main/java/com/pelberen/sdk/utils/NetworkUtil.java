/*
 * Reports the device's network details: the first non-loopback IPv4 address found on any
 * interface, and a coarse generation class for a mobile connection taken from its NetworkInfo
 * subtype.
 */
package com.pelberen.sdk.utils;

import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.pelberen.sdk.models.NetworkType;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetworkUtil {

    /**
     * Returns at the first match in interface order, so with several active interfaces the result
     * depends on enumeration order. Any exception, or no match at all, yields the empty string.
     */
    public static String getLocalIpAddress() {
        String ipAddress = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface nif = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = nif.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    // The instanceof check skips IPv6 addresses, so an interface carrying only
                    // IPv6 contributes nothing.
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        ipAddress = inetAddress.getHostAddress();
                        return ipAddress;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return ipAddress;
    }

    /**
     * A null NetworkInfo gives NETWORK_TYPE_NONE; known subtypes map to 2G, 3G or 4G through the
     * TelephonyManager constants below.
     */
    public static NetworkType getMobileNetworkType(NetworkInfo networkInfo) {

        if (networkInfo == null)
            return NetworkType.NETWORK_TYPE_NONE;

        switch (networkInfo.getSubtype()) {

            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.MOBILE_NETWORK_TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return NetworkType.MOBILE_NETWORK_TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.MOBILE_NETWORK_TYPE_4G;
            default:
                // Unknown subtype: fall back to the subtype name
                String netSubType = networkInfo.getSubtypeName();
                // Name matching ignores case, so "wcdma" also counts as 3G; a null name or any
                // other name yields MOBILE_NETWORK_TYPE_MOBILE.
                if (netSubType != null && (
                        netSubType.equalsIgnoreCase("TD-SCDMA") ||
                        netSubType.equalsIgnoreCase("WCDMA") ||
                        netSubType.equalsIgnoreCase("CDMA2000"))) {
                    return NetworkType.MOBILE_NETWORK_TYPE_3G;
                }
                return NetworkType.MOBILE_NETWORK_TYPE_MOBILE;
        }
    }
}
