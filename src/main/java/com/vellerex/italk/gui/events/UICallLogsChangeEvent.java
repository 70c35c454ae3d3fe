/*
 * Its type alone is the signal, since it holds no fields or state.
 */
package com.vellerex.italk.gui.events;

public class UICallLogsChangeEvent {
    public UICallLogsChangeEvent(){
    }
}
