/*
 * Home-screen row for a contact, built once from an SDK Contact and then updated through setters
 * for presence, date, temporary mute, enabled, talking and checked state. The constructor copies
 * id, color, display name, mute and pin flags and short code, and maps the contact's class to a
 * UIContactType. Rows are the same item when their ids match; the content check covers name,
 * flags, presence, talking state and color, so a change in any of these counts as changed content.
 */
package com.vellerex.italk.gui.models;

import android.text.TextUtils;

import com.pelberen.sdk.models.contacts.Camera;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.User;
import com.pelberen.sdk.models.presence.Presence;

import java.util.Date;

/**
 * This class represents the contacts in the home view.
 */
public class UIPttHomeContactModel extends UIHomeModel {

    private String Id;                          // the contact's id
    private String color;                       // the contact's color
    private boolean isEnabled = true;           // indicates the contact's enable status
    private String displayName = "";            // the contact's displayed name
    private boolean isPinned = false;           // indicates if the contact is pinned
    private boolean isTempMuted;                // indicates if the contact is temporarily muted
    /**
     * Starts as an empty Presence and only User contacts replace it in the constructor, so groups,
     * cameras and rows built from null keep this default.
     */
    private Presence Presence = new Presence(); // indicates this contact's presence status
    /**
     * Not set by the constructor and not part of isContentTheSameAs, so changing it alone is not
     * seen as a content change.
     */
    private Date date = null;                   // a date associated with this contact
    private boolean isChecked;                  // indicates if the contact is selected
    private boolean isTalking;                  // indicates if the contact is talking
    private boolean isMute = false;             // indicates if the contact is muted
    /**
     * Left null when the contact is none of User, Group or Camera, or when the constructor gets
     * null.
     */
    private UIContactType uiContactType; // indicates the contact's type
    private String shortCode;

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

    public String getId() {
        return Id;
    }

    public void setChecked(boolean checked) {
        this.isChecked = checked;
    }

    public UIContactType getUiContactType() {
        return uiContactType;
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

    public void setDate(Date date) {
        this.date = date;
    }

    public void setTempMute(boolean isTempMuted) {
        this.isTempMuted = isTempMuted;
    }

    public void setEnabled(boolean enabled) {
        this.isEnabled = enabled;
    }

    public void setTalking(boolean talking) {
        isTalking = talking;
    }

    public boolean isTalking() {
        return isTalking;
    }

    /**
     * A null contact returns early, leaving id, color and type null, the name empty and enabled
     * true; isSameModelAs then matches such a row to any other row whose id is also null.
     */
    public UIPttHomeContactModel(Contact contact) {
        if (contact == null)
            return;

        this.Id = contact.getId();
        this.color = contact.getColor();

        // The ״ character in the name is swapped for an ASCII double quote; a null name keeps the
        // empty default.
        if (contact.getDisplayName() != null)
            this.displayName = contact.getDisplayName().replace("״", "\"");

        this.isMute = contact.isMute();
        this.isTempMuted = contact.isTempMuted();
        this.isPinned = contact.isPinned();

        if (contact instanceof User)
            this.Presence = ((User) contact).getPresence();

        // determine the contact type
        if (contact instanceof User) {
            this.Presence = ((User) contact).getPresence();
            this.uiContactType = UIContactType.USER;

        } else if (contact instanceof Group) {
            this.uiContactType = UIContactType.GROUP;

        } else if (contact instanceof Camera) {
            this.uiContactType = UIContactType.CAMERA;
        }

        this.shortCode = contact.getShortCode();

    }

    @Override
    public <T> boolean isSameModelAs(T o) {
        if (!(o instanceof UIPttHomeContactModel)) {
            return false;
        } else {
            UIPttHomeContactModel uiPttHomeContactModel = (UIPttHomeContactModel) o;
            // Identity is the id alone, so a contact whose name or flags change stays the same
            // item, and the contact type is not checked here.
            return TextUtils.equals(this.Id, uiPttHomeContactModel.Id);
        }
    }

    @Override
    public <T> boolean isContentTheSameAs(T o) {
        if (!(o instanceof UIPttHomeContactModel)) {
            return false;
        } else {

            UIPttHomeContactModel uiPttHomeContactModel = (UIPttHomeContactModel) o;

            // Presence is compared by reference, so a new Presence object counts as changed even
            // when it holds the same values; date and short code are not compared at all.
            return (TextUtils.equals(displayName, uiPttHomeContactModel.displayName) &&
                    this.isPinned == uiPttHomeContactModel.isPinned &&
                    this.isChecked == uiPttHomeContactModel.isChecked &&
                    this.isMute == uiPttHomeContactModel.isMute &&
                    this.isTempMuted == uiPttHomeContactModel.isTempMuted &&
                    this.isEnabled == uiPttHomeContactModel.isEnabled &&
                    this.Presence == uiPttHomeContactModel.Presence &&
                    this.isTalking == uiPttHomeContactModel.isTalking && TextUtils.equals(this.color, uiPttHomeContactModel.color));
        }
    }
    @Override
    public PttHomeType getType() {
        return PttHomeType.contact;
    }
}
