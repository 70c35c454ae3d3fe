/*
 * Network kinds, each with an int code and a display label; toString returns the label, and
 * lookups by code or by case-insensitive label return null when nothing matches.
 */
package com.pelberen.sdk.models;

import android.text.TextUtils;

public enum NetworkType {

    Unknown(-1, "Unknown"),
    NETWORK_TYPE_NONE(0, "None"),
    MOBILE_NETWORK_TYPE_2G(1, "2G"),
    MOBILE_NETWORK_TYPE_3G(2, "3G"),
    MOBILE_NETWORK_TYPE_4G(3, "4G"),
    MOBILE_NETWORK_TYPE_MOBILE(4, "Mobile"),
    NETWORK_TYPE_WIFI(5, "WiFi");

    private int value;
    private String name;

    NetworkType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * Codes run from -1 to 5; for example, 6 gives null rather than Unknown.
     */
    public static NetworkType fromValue(int value) {
        for (NetworkType e: values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }

    public static NetworkType fromString(String status) {
        // Null input returns null.
        if (status == null)
            return null;

        for (NetworkType e : values()) {
            // Both sides are lowercased, so "wifi" gives NETWORK_TYPE_WIFI and "4g" gives
            // MOBILE_NETWORK_TYPE_4G.
            if (TextUtils.equals(e.name.toLowerCase(), status.toLowerCase())) {
                return e;
            }
        }
        return null;
    }

    public int get() {
        return value;
    }

    @Override
    public String toString() {
        return name;
    }
}
