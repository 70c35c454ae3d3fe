/*
 * Event carrying a cellular call state int, set only in the constructor and read through the
 * getter.
 */
package com.pelberen.sdk.receivers.events;

public class CellularCallStateChangedEvent {
    private int CellularCallState;

    public CellularCallStateChangedEvent(int state){
        CellularCallState = state;
    }

    public int getCellularCallState() {
        return CellularCallState;
    }
}
