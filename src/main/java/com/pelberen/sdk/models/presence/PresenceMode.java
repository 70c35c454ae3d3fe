/*
 * Presence sub-modes, each with a display string and an integer code, plus lookups from either
 * form back to the constant.
 */
package com.pelberen.sdk.models.presence;

import android.text.TextUtils;

/**
 * Represnets the sub presenctType
 */
public enum PresenceMode {
    available("Available", 0),
    away("Away", 1),
    dnd("Dnd", 2),
    emergency("Emergency", 3),
    standby("Standby", 4),
    unavailable("Unavailable", 5),
    unknown("Unknown", 6);

    private String stringValue;
    private int intValue;

    private PresenceMode(String toString, int value) {
        stringValue = toString;
        intValue = value;
    }

    public int getIntValue() {
        return intValue;
    }

    /**
     * Scans the constants in order for the integer code; codes outside 0 to 6 return null, not
     * unknown.
     */
    public static PresenceMode fromValue (int i)
    {
        for (PresenceMode status : PresenceMode.values()) {
            if (status.intValue == i)
                return status;
        }
        return null;
    }

    /**
     * Matches the display string exactly and case-sensitively through TextUtils.equals, so "Away"
     * finds away but "away" returns null; null input also returns null.
     */
    public static PresenceMode fromString (String s)
    {
        for (PresenceMode status : PresenceMode.values()) {
            if (TextUtils.equals(status.stringValue, s))
                return status;
        }
        return null;
    }

    /**
     * Returns the capitalised display string rather than the constant name, which is the form
     * fromString expects.
     */
    @Override
    public String toString() {
        return stringValue;
    }
}
