/*
 * Start-page choices, each with an int code; fromValue returns null for any code other than 0 and
 * 1.
 */
package com.pelberen.sdk.models;

public enum HomepageOption {
    pttHome(0),
    recents(1);

    /**
     * Package-private; the constructor overwrites the 0 initializer.
     */
    int value = 0;

    HomepageOption(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    public static HomepageOption fromValue(int value) {
        for (HomepageOption e: values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }
}
