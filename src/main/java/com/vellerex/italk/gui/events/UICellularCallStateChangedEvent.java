/*
 * Carries one flag, read through isEnableStartSession. The field is set only by the constructor,
 * and no method changes it afterwards.
 */
package com.vellerex.italk.gui.events;

public class UICellularCallStateChangedEvent {
    private boolean enableStartSession;

    public UICellularCallStateChangedEvent(boolean enableStartSession){
        this.enableStartSession = enableStartSession;
    }

    public boolean isEnableStartSession() {
        return enableStartSession;
    }
}
