/*
 * Location-method setting with integer codes 0 to 2, whose toString returns the constant name.
 * fromValue scans the constants and returns null for an unknown code, unlike ContactType, which
 * falls back to a default, so callers must handle null.
 */
package com.pelberen.sdk.models.location;

@SuppressWarnings("deprecation")
public enum UserLocationMethod {
    OFF(0),
    BalancedPower(1),
    HighAccuracy(2);


    private int value;
    UserLocationMethod(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return name();
    }

    public int get() {
        return value;
    }

    public static UserLocationMethod fromValue(int value) {
        for (UserLocationMethod m : UserLocationMethod.values()) {
            if (m.value == value) return m;
        }

        return null;
    }
}
