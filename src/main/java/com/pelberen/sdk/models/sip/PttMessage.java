/*
 * Push-to-talk control messages, each with a short string code (None uses "-1") and an integer
 * code, plus lookups from either form that fall back to None.
 */
package com.pelberen.sdk.models.sip;

public enum  PttMessage {
    None("-1", -1),
    KeepAlive("0", 0),
    PTT_Request("A", 1),
    PTV_Request("B", 2),
    Granted("C", 3),
    Denied("D", 4),
    OFF("#", 5),
    Interrupted("8", 6),
    Busy("9", 7);


    private String stringValue;
    private int intValue;

    PttMessage(String stringValue, int intValue) {
        this.stringValue = stringValue;
        this.intValue = intValue;
    }

    public int get() {
        return intValue;
    }

    /**
     * Lookup by integer; any unmatched code returns None rather than null.
     */
    public static PttMessage fromValue(int intValue) {
        for (PttMessage type: PttMessage.values()) {
            if (type.intValue == intValue)
                return type;
        }
        return None;
    }

    /**
     * Exact, case-sensitive string match, so "C" gives Granted but "c" gives None; null input also
     * gives None, since equals(null) is false.
     */
    public static PttMessage fromValue(String stringValue) {
        for (PttMessage type: PttMessage.values()) {
            if (type.stringValue.equals(stringValue))
                return type;
        }
        return None;
    }

    /**
     * Returns the string code, the same value as toString.
     */
    public String toDtmf() {
        return stringValue;
    }

    public String toString() {
        return stringValue;
    }

}
