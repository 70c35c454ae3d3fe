/*
 * Lists group expiry choices, each pairing a position code read through get() with a length in
 * hours; unlimited uses -1 hours instead of a duration.
 */
package com.vellerex.italk.gui.models;

public enum AddHockGroupExpirationTime {
    hours_4(0, 4),
    hours_8(1, 8),
    hours_12(2, 12),
    hours_24(3, 24),
    unlimited(4, -1);


    private final int intValue;
    private final int intHours;


    AddHockGroupExpirationTime(int i, int hours) {
        intValue = i;
        intHours = hours;
    }


    public int get() {
        return intValue;
    }

    public int getHours() {
        return intHours;
    }
}
