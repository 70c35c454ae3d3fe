/*
 * Bluetooth states, each with an int code and a display label; toString returns the label, and
 * both lookups return null when nothing matches.
 */
package com.pelberen.sdk.models;

import android.text.TextUtils;

public enum BluetoothStatus {
    Unknown(-1, "Unknown"),
    On(0, "On"),
    Off(1, "Off"),
    Connected(2, "Connected");

    private int value;
    private String name;

    BluetoothStatus(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * An unlisted code, such as 3, returns null rather than Unknown.
     */
    public static BluetoothStatus fromValue(int value) {
        for (BluetoothStatus e: values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }

    public static BluetoothStatus fromString(String status) {
        // Null input returns null before any lowercasing happens.
        if (status == null)
            return null;

        for (BluetoothStatus e : values()) {
            // Both sides are lowercased, so "CONNECTED" and "connected" both match Connected.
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
