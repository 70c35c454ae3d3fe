/*
 * Reasons attached to a call state, each with an integer code.
 */
package com.pelberen.sdk.models.sip;

public enum CallStateReason {
    None(0),
    Unavailable(404),
    Temporarily_Unavailable(480),
    Idle(501),
    Busy(600),
    Declined(603);

    private int value;

    private CallStateReason(int value) {
        this.value = value;
    }

    public String toString() {
        return this.name();
    }

    public int get() {

        return value;
    }
    /**
     * Scans for an exact code match; any unmatched code, for example 999, falls back to None
     * instead of null.
     */
    public static CallStateReason fromValue (int i)
    {
        for (CallStateReason status : values()) {
            if (status.value == i)
                return status;
        }
        return None;
    }
}
