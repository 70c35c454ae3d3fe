/*
 * Carries one message string, fixed at construction and returned as is.
 */
package com.vellerex.italk.gui.events;

public class UIServiceErrorEvent {
    private final String Message;

    public UIServiceErrorEvent(String message) {
        Message = message;
    }

    public String getMessage() {
        return Message;
    }
}
