/*
 * Carries one presence change for a user: the user plus the new and previous PelbeRenPresence
 * values. The user can be replaced later through its setter, but the two presence references
 * cannot, although the objects they point to can still be changed.
 */
package com.pelberen.sdk.models.presence;

import com.pelberen.sdk.models.contacts.User;

/**
 * Represnets an presence update of a certain user
 */
public class UserPelbeRenPresenceUpdate {
    private User user;
    private PelbeRenPresence newPelbeRenPresence;
    private PelbeRenPresence oldPelbeRenPresence;

    /**
     * The new value comes before the old one; either may be null, since nothing is checked.
     */
    public UserPelbeRenPresenceUpdate(User user, PelbeRenPresence newValue, PelbeRenPresence oldValue) {
        this.user = user;
        this.newPelbeRenPresence = newValue;
        this.oldPelbeRenPresence = oldValue;
    }

    public PelbeRenPresence getOldPelbeRenPresence() {
        return oldPelbeRenPresence;
    }

    public PelbeRenPresence getNewPelbeRenPresence() {
        return newPelbeRenPresence;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
