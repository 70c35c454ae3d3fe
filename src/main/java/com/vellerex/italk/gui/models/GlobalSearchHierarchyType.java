/*
 * Kinds of global search categories, each carrying a fixed code from 0 (none) to 7 (messages) read
 * through get(), with toString returning the constant name.
 */
package com.vellerex.italk.gui.models;

public enum GlobalSearchHierarchyType {
    none(0),
    contactsAndGroups(1),
    department(2),
    role(3),
    info(4),
    shortCode(5),
    phoneNumber(6),
    messages(7);

    private int value;

    GlobalSearchHierarchyType(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return name();
    }

    public int get() {
        return this.value;
    }

}
