package com.vellerex.italk.gui.models;

/**
 * The draft ad-hoc group of a polygon drawn on the map: the details entered for it so far and the
 * ids of the users inside it. The expiration starts at the group editor's default, 12 hours.
 */
public class Polygon {

    private String displayName;
    private String description;
    private AddHockGroupExpirationTime expiredTime = AddHockGroupExpirationTime.hours_12;
    private String[] participantsId;

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public AddHockGroupExpirationTime getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(AddHockGroupExpirationTime expiredTime) {
        this.expiredTime = expiredTime;
    }

    public String[] getParticipantsId() {
        return participantsId;
    }

    public void setParticipantsId(String[] participantsId) {
        this.participantsId = participantsId;
    }
}
