/*
 * Call-log outcomes with int codes 0 to 7, convertible in both directions, plus a helper that
 * groups the two busy states.
 */
package com.pelberen.sdk.models;

public enum CallLogState {
    Outgoing(0),
    Incoming(1),
    Missed(2),
    Canceled(3),
    Busy_Outgoing(4),
    Busy_Incoming(5),
    Chat_Error(6),
    Idle_Outgoing(7);

    private int value;

    CallLogState(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    @Override
    public String toString() {
        return this.name();
    }

    /**
     * Returns null for an unlisted code, such as 8.
     */
    public static CallLogState fromValue(int value) {
        for (CallLogState e: values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }

    /**
     * True only for Busy_Incoming or Busy_Outgoing; null or any other state gives false.
     */
    public static boolean isBusy(CallLogState callLogState) {
        return callLogState == Busy_Incoming || callLogState == Busy_Outgoing;
    }

}
