/*
 * Maps three reply modes to int codes 0 to 2 and back.
 */
package com.pelberen.sdk.models;

public enum ReplyMode {
    SELECTED_CONTACT(0),
    RECENT_CONTACT(1),
    DEFAULT_CONTACT(2);

    private int value;

    public int getValue() {
        return this.value;
    }

    ReplyMode(int value) {
        this.value = value;
    }

    /**
     * Linear search over the constants. Any unknown code, such as 5 or -1, falls back to
     * SELECTED_CONTACT instead of returning null.
     */
    public static ReplyMode fromValue(int value) {
        for (ReplyMode s : values()) {
            if (s.value == value)
                return s;
        }
        return ReplyMode.SELECTED_CONTACT;
    }

}
