/*
 * Transport protocols with integer codes 0 to 3 in declaration order, plus a lookup by code.
 */
package com.pelberen.sdk.models.sip;

/**
 * Transport protocol being used
 */
public enum TransportType {
    TCP(0), UDP(1), SSL(2), TLS(3);


    private int value;

    private TransportType (int value) {
        this.value = value;
    }

    public String toString() {
        return this.name();
    }

    public int get() {

        return value;
    }

    /**
     * Scans the constants for the code; codes outside 0 to 3 return null.
     */
    public static TransportType fromValue (int i)
    {
        for (TransportType transportType: TransportType.values()) {
            if (transportType.value == i)
                return transportType;
        }
        return null;
    }


};
