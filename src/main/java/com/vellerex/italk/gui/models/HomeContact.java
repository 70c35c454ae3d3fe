/*
 * Mutable model for a contact entry on the home list, holding identity, display text, presence and
 * per-entry flags such as pinned, checked, talking and muted. Callers fill it through setters;
 * fields start from their initializers, so an unfilled entry is enabled, unpinned, unmuted, named
 * "" and holds a default-constructed Presence rather than null. getType reports contact, matching
 * the HomeItem default.
 */
package com.vellerex.italk.gui.models;

import com.pelberen.sdk.models.presence.Presence;

import java.util.Date;

public class HomeContact extends HomeItem {


    private String shortCode;
    private UIContactType uiContactType;
    private boolean isEnabled = true;
    private String displayName = "";
    private boolean isPinned = false;
    /**
     * The field shares its type's name; in expressions inside this class the bare word Presence
     * refers to this field, so setPresence assigns it directly.
     */
    private Presence Presence = new Presence();
    /**
     * Null until setDate is called, so getDate callers must handle null.
     */
    private Date date = null;
    private boolean isChecked;
    private boolean isTalking;
    private String color;
    /**
     * Upper-case name; written only through setId and null until then.
     */
    private String Id;
    private boolean isMute = false;
    /**
     * Written through setTempMute and kept apart from isMute, so the two flags can differ.
     */
    private boolean isTempMuted;

    public String getShortCode() {
        return shortCode;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public Date getDate() {
        return date;
    }

    public Presence getPresence() {
        return Presence;
    }

    public String getColor() {
        return color;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setPinned(boolean pinned) {
        isPinned = pinned;
    }

    public String getId() {
        return Id;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public UIContactType getUiContactType() {
        return uiContactType;
    }

    public void setUiContactType(UIContactType uiContactType) {
        this.uiContactType = uiContactType;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean isMute() {
        return isMute;
    }

    public boolean isTempMuted() {
        return isTempMuted;
    }

    public boolean isPinned() {
        return isPinned;
    }

    public void setPresence(Presence presence) {
        Presence = presence;
    }

    public void setMute(boolean mute) {
        isMute = mute;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public void setTempMute(boolean tempMute) {
        isTempMuted = tempMute;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public void setTalking(boolean talking) {
        isTalking = talking;
    }

    public boolean isTalking() {
        return isTalking;
    }

    @Override
    public PttHomeType getType() {
        return PttHomeType.contact;
    }

    public void setId(String id) {
        Id = id;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
