/*
 * Two kinds of push-to-talk signalling, each with an integer code, plus a lookup by code.
 */
package com.pelberen.sdk.models.sip;

public enum PttType {
    SIP_INFO(0),
    DTMF(1);

    private int value;

    private PttType(int value) {
        this.value = value;
    }

    public String toString() {
        return this.name();
    }

    public int get() {

        return value;
    }
    /**
     * Returns null for any code other than 0 or 1.
     */
    public static PttType fromValue (int i)
    {
        for (PttType type: PttType.values()) {
            if (type.value == i)
                return type;
        }
        return null;
    }
};
