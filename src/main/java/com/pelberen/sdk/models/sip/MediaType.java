/*
 * Media types of a call with integer codes, where None is -1, plus a lookup by code.
 */
package com.pelberen.sdk.models.sip;

/**
 * Media types of an ongoing SIP call
 */
public enum MediaType {
    None(-1),
    Audio(0),
    Video(1),
    Chat(2);

    private int value;

    private MediaType (int value) {
        this.value = value;
    }

    public String toString() {
        return this.name();
    }

    public int get() {
        return value;
    }

    /**
     * Returns null for any code outside -1 to 2.
     */
    public static MediaType fromValue (int i)
    {
        for (MediaType type: MediaType.values()) {
            if (type.value == i)
                return type;
        }
        return null;
    }
}
