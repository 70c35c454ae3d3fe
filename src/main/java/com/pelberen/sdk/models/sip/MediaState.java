/*
 * Media states of a call, each with an integer code from 0 to 4, plus a lookup by code.
 */
package com.pelberen.sdk.models.sip;

/**
 * Media states of an ongoing SIP call
 */
public enum MediaState {
    Audio(0),
    UpgradeRequest(1),
    TryingToUpgrade(2),
    Video(3),
    VideoPaused(4);

    private int value;

    private MediaState (int value) {
        this.value = value;
    }


    public String toString() {
        return this.name();
    }

    public int get() {
        return value;
    }

    /**
     * Scans the constants for the code; codes outside 0 to 4 return null.
     */
    public static MediaState fromValue (int i)
    {
        for (MediaState state : MediaState.values()) {
            if (state.value == i)
                return state;
        }
        return null;
    }
}
