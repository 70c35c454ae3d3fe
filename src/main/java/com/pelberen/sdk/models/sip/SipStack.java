/*
 * SIP stack choices; PjSip, with code 0, is the only constant.
 */
package com.pelberen.sdk.models.sip;

/**
 * Sip stack being used
 */
public enum SipStack {
    PjSip(0);

    private int value;

    private SipStack (int value) {
        this.value = value;
    }

    public String toString() {
        return this.name();
    }

    public int get() {
        return value;
    }

    /**
     * Returns PjSip for 0 and null for any other code.
     */
    public static SipStack fromValue (int i)
    {
        for (SipStack state: SipStack.values()) {
            if (state.value == i)
                return state;
        }
        return null;
    }
}
