/*
 * Keeps the pressed flag boxed, so getPressed may return null as well as a boolean.
 */
package com.vellerex.italk.gui.events;

public class UIExternalPttEvent {
    private final Boolean isPressed;

    public UIExternalPttEvent(Boolean isPressed) {
        this.isPressed = isPressed;
    }

    public Boolean getPressed() {
        return isPressed;
    }
}
