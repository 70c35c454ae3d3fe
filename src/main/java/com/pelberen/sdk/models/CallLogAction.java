/*
 * Kinds of action a call-log entry can record, each tied to an int code; toString gives the
 * constant name.
 */
package com.pelberen.sdk.models;

public enum CallLogAction {
    PTT(0),
    PTV(1),
    Message(2),
    Emergency(3),
    HomeCallLogs(4);

    private int value;

    @Override
    public String toString() {
        return this.name();
    }

    CallLogAction(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    /**
     * Returns null for any code outside 0 to 4.
     */
    public static CallLogAction fromValue(int value) {
        for (CallLogAction e: values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }
}
