/*
 * Connectivity states, each with an int code and a display label; toString returns the label, and
 * lookups work by code or by label.
 */
package com.pelberen.sdk.models;

import android.text.TextUtils;

public enum Connectivity {
    Unknown(-1, "Unknown"),
    No_Internet(0, "You are Offline"),
    Connecting(1, "Connecting"),
    Connecting_Voice(2, "Chat only"),
    Connecting_Chat(3, "Ptt only"),
    Connected(4, "You are Online"),
    /**
     * Shares code 4 with Connected, so fromValue(4) always returns Connected, which is declared
     * first.
     */
    Offline(4, "Offline");

    private int value;
    private String name;

    Connectivity(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public static Connectivity fromValue(int value) {
        for (Connectivity e: values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive label match: "You are Online" gives Connected, while "Online" or null
     * gives null.
     */
    public static Connectivity fromString(String status) {
        for (Connectivity e: values()) {
            if (TextUtils.equals(e.name, status)) {
                return e;
            }
        }
        return null;
    }


    public int get() {
        return value;
    }

    @Override
    public String toString() {
        return name;
    }
}
