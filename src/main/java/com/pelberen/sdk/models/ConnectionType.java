/*
 * Connection kinds with int codes -1 to 3; Unknown and None are distinct, and ConnectionData
 * substitutes None for a null type.
 */
package com.pelberen.sdk.models;

/**
 * All possible Android connection types grouped into a single enum.
 */
public enum ConnectionType {
    Unknown(-1),
    None(0),
    Mobile(1),
    Wifi(2),
    Ethernet(3);

    private int value;

    @Override
    public String toString() {
        return this.name();
    }

    ConnectionType(int value) {
        this.value = value;
    }

    public int get() {
        return value;
    }

    /**
     * Returns null for any other code, such as 4.
     */
    public static ConnectionType fromValue(int value) {
        for (ConnectionType e: values()) {
            if (e.value == value) {
                return e;
            }
        }
        return null;
    }

}
