/*
 * Log levels with codes 1 (Error) to 5 (Verbose). fromValue returns null outside that range, and
 * toString gives the constant's name.
 */
package com.pelberen.sdk.services.sip.pj.models;

public enum LogLevel {

    Error (1),
    Warning (2),
    Info (3),
    Debug (4),
    Verbose (5);

    private int value;

    LogLevel(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return name();
    }

    public int get() {
        return this.value;
    }

    public static LogLevel fromValue(int value) {
        for (LogLevel logLevel : LogLevel.values()) {
            if (logLevel.value == value) {
                return logLevel;
            }
        }
        return null;
    }
}
