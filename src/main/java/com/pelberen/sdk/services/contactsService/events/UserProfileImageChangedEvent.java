package com.pelberen.sdk.services.contactsService.events;

/**
 * Event dispatched when change to the current user image has been performed
 */
public class UserProfileImageChangedEvent {

    /**
     * True when the image change succeeded; not final, so a subscriber can overwrite it.
     */
    public boolean isSuccess;

    public UserProfileImageChangedEvent(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
