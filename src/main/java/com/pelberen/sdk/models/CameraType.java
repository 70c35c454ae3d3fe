/*
 * Video source kinds with int codes 0 to 2, converted to and from integers; toString gives the
 * constant name.
 */
package com.pelberen.sdk.models;

/**
 *  defines from where the video pulled from.
 *
 */
public enum CameraType {
    VOIP (0),
    VIDEO (1),
    STILL (2);

    private int value;

    @Override
    public String toString() {
        return this.name();
    }

    CameraType(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    /**
     * Returns null for any other code, such as 3.
     */
    public static CameraType fromValue(int value) {
        for (CameraType e : values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }
}
