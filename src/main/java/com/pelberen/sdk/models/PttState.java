/*
 * Enumerates push-to-talk states, each with a display string and an int code, and groups three of
 * them as active-or-pending.
 */
package com.pelberen.sdk.models;

public enum PttState {
    None("None", 0),
    Pending("Pending", 1),
    Active("Active", 2),
    Error("Error", 3),
    Locked("Locked", 4),
    Busy("Busy", 5),
    Interrupted("Interrupted", 6),
    /**
     * toString differs from name() here: Idle prints "Idle_Outgoing" and Disable prints lowercase
     * "disable".
     */
    Idle("Idle_Outgoing", 7),
    Disable("disable", 8),
    OverrideReceived("OverrideReceived", 9),
    UnlockPending("UnlockPending", 10);

    private String stringValue;
    private int intValue;

    PttState(String stringValue, int intValue) {
        this.stringValue = stringValue;
        this.intValue = intValue;
    }

    @Override
    public String toString() {
        return stringValue;
    }

    /**
     * True only for Pending, Active and Locked. Null and every other state give false.
     */
    public static boolean isActiveOrPending(PttState state) {
        if (state == null) {
            return false;
        }
        return (state == Pending || state == Active || state == Locked);
    }
}
