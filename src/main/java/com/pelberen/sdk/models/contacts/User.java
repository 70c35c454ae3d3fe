/*
 * User contact that adds presence data, an image string, an optional directly set location and a
 * live list of groups. Location lookup prefers the directly set value and otherwise uses the
 * location carried by the PelbeRenPresence. Setting location back to null turns the presence
 * fallback on again.
 */
package com.pelberen.sdk.models.contacts;

import com.pelberen.sdk.models.location.ExtendLocation;
import com.pelberen.sdk.models.presence.Presence;
import com.pelberen.sdk.models.presence.PelbeRenPresence;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class User extends Contact {

    /**
     * Presence starts as a new object and stays non-null unless setPresence(null) is called, while
     * pelbeRenPresence starts null.
     */
    private Presence Presence = new Presence();
    private PelbeRenPresence pelbeRenPresence;
    private String Image;
    private ExtendLocation location;

    /**
     * getGroups returns this list itself, so callers add or remove groups directly on the user.
     */
    private final ArrayList<Group> Groups = new ArrayList<>();

    public User() {
        setType(ContactType.user);
    }

    public PelbeRenPresence getPelbeRenPresence() {
        return pelbeRenPresence;
    }

    public void setPelbeRenPresence(PelbeRenPresence pelbeRenPresence) {
        this.pelbeRenPresence = pelbeRenPresence;
    }

    public Presence getPresence() {
        return Presence;
    }

    public void setPresence(Presence presence) {
        Presence = presence;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }


    public ArrayList<Group> getGroups() {
        return Groups;
    }

    // Falls back to the location reported in the presence when none was set directly
    public ExtendLocation getLocation() {
        if (location != null) return location;
        // This returns whatever the presence reports, which may itself be null.
        if (pelbeRenPresence != null) return pelbeRenPresence.getLocation();
        else return null;
    }

    public void setLocation(ExtendLocation l) {
        location = l;
    }


}
