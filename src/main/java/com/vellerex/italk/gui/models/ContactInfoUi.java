/*
 * Pairs an int title with a text value for display, plus an optional indicator color that stays
 * null when the two-argument constructor is used.
 */
package com.vellerex.italk.gui.models;

public class ContactInfoUi {

    int title;
    String value;
    String indicatorColor;

    public ContactInfoUi(int title, String value) {
        this.title = title;
        this.value = value;
    }

    public ContactInfoUi(int title, String value, String indicatorColor) {
        this.title = title;
        this.value = value;
        this.indicatorColor = indicatorColor;
    }

    public int getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public String getIndicatorColor() {
        return indicatorColor;
    }
}
