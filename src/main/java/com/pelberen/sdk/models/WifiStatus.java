/*
 * Maps Wi-Fi states to int codes from -1 to 2 and to display names. Lookups in both directions
 * return null when nothing matches.
 */
package com.pelberen.sdk.models;

import android.text.TextUtils;

public enum WifiStatus {
    Unknown(-1, "Unknown"),
    On(0, "On"),
    Off(1, "Off"),
    Connected(2, "Connected");

    private int value;
    private String name;

    WifiStatus(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * An unmatched code returns null, not Unknown. Only -1 yields Unknown.
     */
    public static WifiStatus fromValue(int value) {
        for (WifiStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return null;
    }

    /**
     * Null input returns null before the loop. Both sides are lower-cased before TextUtils.equals,
     * so "CONNECTED" and "connected" both give Connected.
     */
    public static WifiStatus fromString(String text) {
        if (text == null) {
            return null;
        }
        for (WifiStatus status : values()) {
            if (TextUtils.equals(status.name.toLowerCase(), text.toLowerCase())) {
                return status;
            }
        }
        return null;
    }

    public int get() {
        return this.value;
    }

    @Override
    public String toString() {
        return this.name;
    }
}
