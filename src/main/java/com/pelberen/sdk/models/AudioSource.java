/*
 * Enumerates audio output routes, each with a fixed int code for converting to and from integers;
 * toString gives the constant name.
 */
package com.pelberen.sdk.models;

public enum AudioSource {
    BLUETOOTH(0),
    EARPIECE(1),
    HEADPHONES(2),
    SPEAKER(3);


    private int value;

    @Override
    public String toString() {
        return this.name();
    }

    AudioSource(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    /**
     * Scans values() in order; a code with no constant, such as 4, returns null.
     */
    public static AudioSource fromValue(int value) {
        for (AudioSource e: values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }
}
