package com.pelberen.sdk.models.location;

import com.pelberen.sdk.models.contacts.User;

/**
 * A location change of one user: the new location and the one it replaced. Either may be null.
 */
@SuppressWarnings("deprecation")
public class UserLocationUpdate {
    private final User user;
    private final ExtendLocation newLocation;
    private final ExtendLocation oldLocation;

    public UserLocationUpdate(User user, ExtendLocation newLocation, ExtendLocation oldLocation) {
        this.user = user;
        this.newLocation = newLocation;
        this.oldLocation = oldLocation;
    }

    public User getUser() {
        return user;
    }

    public ExtendLocation getNewLocation() {
        return newLocation;
    }

    public ExtendLocation getOldLocation() {
        return oldLocation;
    }
}
