/*
 * Converts cellular states between an integer code, a display string and an enum constant.
 * fromValue matches codes exactly, so -1 gives Unknown and an unlisted code such as 5 gives null.
 * fromString compares lower-cased text, so "CONNECTED" gives Connected, while null or unmatched
 * text gives null.
 */
package com.pelberen.sdk.models.userProfile;

import android.text.TextUtils;

public enum CellularStatus {
    Unknown(-1, "Unknown"),
    On(0, "On"),
    Off(1, "Off"),
    Connected(2, "Connected");

    private int value;
    private String name;

    CellularStatus(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public static CellularStatus fromValue(int value) {
        for (CellularStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return null;
    }

    public static CellularStatus fromString(String name) {

        if (name == null) {
            return null;
        }

        for (CellularStatus status : values()) {
            if (TextUtils.equals(status.name.toLowerCase(), name.toLowerCase())) {
                return status;
            }
        }
        return null;
    }

    public int get() {
        return this.value;
    }

    /**
     * Returns the stored display string, which here equals the constant name.
     */
    @Override
    public String toString() {
        return name;
    }
}
