/*
 * Logo image formats, each with an int code and a file-style name; toString returns the name.
 */
package com.pelberen.sdk.models;

import android.text.TextUtils;

public enum LogoType {
    PNG(0, "png"),
    JPG(1, "jpg");

    /**
     * Public fields; get() and getName() read the same values.
     */
    public int value;
    public String name;

    LogoType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public int get() { return value; }

    public String getName() { return name; }

    /**
     * Exact, case-sensitive match: "png" gives PNG, but "PNG" gives null.
     */
    public static LogoType fromString(String name) {
        for (LogoType e: values()) {
            if (TextUtils.equals(e.name, name)) {
                return e;
            }
        }
        return null;
    }
}
