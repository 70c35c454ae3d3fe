/*
 * SIP call states, each with an integer code; None is -1 and the rest run from 0 to 10 in
 * declaration order.
 */
package com.pelberen.sdk.models.sip;

/**
 * Possible states of an ongoing SIP call
 */
public enum CallState {
    None(-1),
    Idle(0),
    Incoming(1),
    Inviting(2),
    Proceeding(3),
    Connecting(4),
    Connected(5),
    Dropping(6),
    Disconnected(7),
    Redirected(8),
    Rejecting(9),
    MovingToConference(10);

    private int value;

    private CallState (int value) {
        this.value = value;
    }

    /**
     * Returns the constant name, the same as the default enum behaviour.
     */
    public String toString() {
        return this.name();
    }

    public int get() {
        return value;
    }

    /**
     * Scans the constants for the code; an unmatched code returns null, not None, so callers must
     * null-check.
     */
    public static CallState fromValue (int i)
    {
        for (CallState state : CallState.values()) {
            if (state.value == i)
                return state;
        }
        return null;
    }
}
