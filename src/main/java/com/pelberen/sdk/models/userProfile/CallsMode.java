package com.pelberen.sdk.models.userProfile;

/**
 * SINGLE_CALL lets one contact talk at a time; MULTI_CALL grants every remote request. The value
 * is the index stored in the calls mode preference.
 */
public enum CallsMode {
    SINGLE_CALL(0),
    MULTI_CALL(1);

    private int value;

    CallsMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Returns null for an unknown value.
     */
    public static CallsMode fromValue(int value) {
        for (CallsMode mode : values()) {
            if (mode.value == value)
                return mode;
        }
        return null;
    }
}
