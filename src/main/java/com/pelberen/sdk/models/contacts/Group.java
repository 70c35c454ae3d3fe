/*
 * Group contact that holds a list of member users and an auto-call flag. getUsersList returns the
 * live list, so callers change membership on it directly. Group leaves the type as none; its
 * subclasses set it.
 */
package com.pelberen.sdk.models.contacts;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class Group extends Contact {

    private final ArrayList<User> UsersList = new ArrayList<>();
    private Boolean AutoCall = false;

    public ArrayList<User> getUsersList() {
        return UsersList;
    }

    public Boolean getAutoCall() {
        return AutoCall;
    }

    public void setAutoCall(Boolean autoCall) {
        AutoCall = autoCall;
    }
}
