/*
 * Carries a user together with the new presence and the one before it, as public final fields
 * fixed at construction.
 */
package com.pelberen.sdk.models;

import com.pelberen.sdk.models.contacts.User;
import com.pelberen.sdk.models.presence.Presence;

public class UserPresenceUpdateModel {
    public final User User;
    public final Presence Presence;
    public final Presence PreviousPresence;

    public UserPresenceUpdateModel(User user, Presence presence, Presence previousPresence) {
        User = user;
        Presence = presence;
        PreviousPresence = previousPresence;
    }
}
