package com.vellerex.italk.gui.views.helpers;

import android.view.KeyEvent;

/**
 * Turns the key events of an external PTT key into one press and one release. A held key sends
 * repeated down events, which must not press again.
 */
public class KeyEventClickHelper {

    private static final int KEY_PRESSED = 0;
    private static final int KEY_RELEASED = 1;
    private static final int KEY_NO_ACTION = -1;

    private boolean isKeyPressed = false;

    /**
     * KEY_PRESSED for the first down event, KEY_RELEASED for the up event that ends it, and
     * KEY_NO_ACTION for everything else.
     */
    public int handleKeyEvent(KeyEvent event) {
        if (event == null) {
            return KEY_NO_ACTION;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && !isKeyPressed) {
            isKeyPressed = true;
            return KEY_PRESSED;
        }
        if (event.getAction() == KeyEvent.ACTION_UP && isKeyPressed) {
            isKeyPressed = false;
            return KEY_RELEASED;
        }
        return KEY_NO_ACTION;
    }
}
