package com.vellerex.italk.gui.events;

/**
 * Posted after an attempt to change the signed-in user's profile image; true when it succeeded.
 */
public class UIUserProfileImageChangedEvent {
    private final boolean isSuccess;

    public UIUserProfileImageChangedEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public boolean isSuccess() {
        return isSuccess;
    }
}
