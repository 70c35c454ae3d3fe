/*
 * GPS states, each with an int code and a display label; toString returns the label, and both
 * lookups return null when nothing matches.
 */
package com.pelberen.sdk.models;

import android.text.TextUtils;

public enum GpsStatus {
    Unknown(-1, "Unknown"),
    on(0, "On"),
    off(1, "Off"),
    noSignal(2, "No Signal");

    private int value;
    private String name;

    GpsStatus(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * An unlisted code, such as 3, returns null rather than Unknown.
     */
    public static GpsStatus fromValue(int value) {
        for (GpsStatus e: values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }

    public static GpsStatus fromString(String status) {
        // Null input returns null.
        if (status == null)
            return null;

        for (GpsStatus e : values()) {
            // Both sides are lowercased, so "NO SIGNAL" matches noSignal; the space must still be
            // present.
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
