/*
 * Holds nine independent on/off account flags as a mutable bean. Each flag has a plain getter and
 * setter with no validation and no rules linking one flag to another. A new instance reports every
 * flag as false until a setter runs, because the fields are primitive booleans.
 */
package com.pelberen.sdk.models.userProfile;

public class AccountSettings {
    /**
     * The SOS accessors are spelled isSOS/setSOS while the field is lowercase; callers must use
     * the accessor spelling.
     */
    private boolean sos;
    private boolean location;
    private boolean ptv;
    private boolean chat;
    private boolean map;
    private boolean PTTLock;
    private boolean privateMaps;
    private boolean indoorLocation;
    private boolean searchUnlinkedUsers;

    public boolean isSOS() {
        return sos;
    }

    public void setSOS(boolean sos) {
        this.sos = sos;
    }

    public boolean isLocation() {
        return location;
    }

    public void setLocation(boolean location) {
        this.location = location;
    }

    public void setPTV(boolean ptv) {
        this.ptv = ptv;
    }

    public boolean isPTV() {
        return ptv;
    }

    public boolean isChat() {
        return chat;
    }

    public void setChat(boolean chat) {
        this.chat = chat;
    }

    public boolean isMap() {
        return map;
    }

    public void setMap(boolean map) {
        this.map = map;
    }

    /**
     * The PTTLock field keeps its capitalised name, and isPTTLock/setPTTLock read and write it
     * directly.
     */
    public boolean isPTTLock() {
        return PTTLock;
    }

    public void setPTTLock(boolean PTTLock) {
        this.PTTLock = PTTLock;
    }

    public boolean isPrivateMaps() {
        return privateMaps;
    }

    public void setPrivateMaps(boolean privateMaps) {
        this.privateMaps = privateMaps;
    }

    public boolean isIndoorLocation() {
        return indoorLocation;
    }

    public void setIndoorLocation(boolean indoorLocation) {
        this.indoorLocation = indoorLocation;
    }

    public boolean isSearchUnlinkedUsers() {
        return searchUnlinkedUsers;
    }

    public void setSearchUnlinkedUsers(boolean searchUnlinkedUsers) {
        this.searchUnlinkedUsers = searchUnlinkedUsers;
    }
}
