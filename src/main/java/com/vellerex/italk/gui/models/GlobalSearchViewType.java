/*
 * Row kinds for a global search list, coded 0 to 3 and convertible in both directions.
 */
package com.vellerex.italk.gui.models;

public enum GlobalSearchViewType {
    header(0),
    contact(1),
    message(2),
    loadMore(3);

    private int value;

    GlobalSearchViewType(int value) {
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
     * Linear scan over the four constants; an unknown code such as 4 returns null.
     */
    public static GlobalSearchViewType fromValue(int value) {
        for (GlobalSearchViewType m : GlobalSearchViewType.values()) {
            if (m.get() == value) {
                return m;
            }
        }
        return null;
    }
}
