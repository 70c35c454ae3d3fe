/*
 * Event holding a boxed Boolean press state, so it may also be null.
 */
package com.pelberen.sdk.receivers.events;

public class ExternalPttEvent {


    public final Boolean isPressed;

    public ExternalPttEvent(Boolean isPressed) {
        this.isPressed = isPressed;
    }
}
