/*
 * How an incoming PTT is signalled, coded 0 to 2, with fromValue mapping a code back to its
 * constant.
 */
package com.vellerex.italk.gui.models;

public enum IncomingPttIndicationType {
    light_up_screen(0),
    open_app(1),
    none(2);

    private int value;

    IncomingPttIndicationType(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return name();
    }

    public int get() {
        return this.value;
    }

    /**
     * Returns null for codes outside 0 to 2, such as -1 or 3, so callers must check the result.
     */
    public static IncomingPttIndicationType fromValue(int value) {
        for (IncomingPttIndicationType m : IncomingPttIndicationType.values()) {
            if (m.get() == value) {
                return m;
            }
        }
        return null;
    }

    ;
}
