/*
 * Carries a set of contact id strings. Because it is a HashSet, duplicate ids collapse into one
 * and iteration order is unspecified.
 */
package com.vellerex.italk.gui.events;

import java.util.HashSet;

public class UIContactsDetailsUpdateEvent {
    private final HashSet<String> updateContactIds;

    public UIContactsDetailsUpdateEvent(HashSet<String> updateContactIds){

        this.updateContactIds = updateContactIds;
    }
    public HashSet<String> getUpdateContactIds(){
        return updateContactIds;
    }
}
