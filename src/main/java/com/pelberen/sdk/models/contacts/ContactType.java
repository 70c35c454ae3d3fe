/*
 * Lists the contact kinds, each with a string form and an integer code. Both fromValue lookups
 * scan the constants in declaration order and return none when nothing matches, so unknown input
 * never yields null.
 */
package com.pelberen.sdk.models.contacts;

@SuppressWarnings("deprecation")
public enum ContactType {
    none("none", -1), user ("user", 0), onDemandGroup("onDemandGroup", 1),
    /**
     * The string forms are "p25" and "pre-arranged" here, so toString and fromValue(String) use
     * those and not the constant names. A null string also gives none.
     */
    p25Group("p25", 2), camera("camera", 3), mmtelConf("mmtelConf", 4), preArranged("pre-arranged", 5);

    private int intValue;
    private String stringValue;

    ContactType(String stringValue, int intValue) {
        this.stringValue = stringValue;
        this.intValue = intValue;
    }

    public int get() {
        return intValue;
    }

    public static ContactType fromValue(int value) {
        for (ContactType t: values()) if (t.intValue == value) return t;
        return none;
    }

    public static ContactType fromValue(String value) {
        for (ContactType t: values()) if (t.stringValue.equals(value)) return t;
        return none;
    }

    @Override
    public String toString() {
        return stringValue;
    }


}
