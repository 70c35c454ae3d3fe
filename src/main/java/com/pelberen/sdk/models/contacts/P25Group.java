/*
 * Group whose constructor sets the p25Group contact type.
 */
package com.pelberen.sdk.models.contacts;

@SuppressWarnings("deprecation")
public class P25Group extends Group {

    public P25Group() {
        setType(ContactType.p25Group);
    }
}
