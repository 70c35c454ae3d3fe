/*
 * Base contact model shared by users, groups and cameras. It holds identity strings, a ContactType
 * tag, capability flags, search-match flags, descriptive text and image URIs. Equality and hashing
 * use id alone, so contacts with the same id compare equal even when their other fields differ.
 * Subclasses set their type in their constructors through setType.
 */
package com.pelberen.sdk.models.contacts;

import android.net.Uri;
import android.text.TextUtils;

@SuppressWarnings("deprecation")
public class Contact {

    private String id;
    private String uri;
    private String displayName;
    /**
     * Starts as none, and subclass constructors replace it with their own type.
     */
    private ContactType type = ContactType.none;
    private boolean mute = false;
    private boolean favorite = false;
    private boolean isLocal;
    /**
     * Audio is the only capability on by default; video, map and message start false.
     */
    private boolean audioSupport = true;
    private boolean videoSupport;
    private boolean mapSupport;
    private boolean messageSupport;
    private boolean matchDepartment;
    /**
     * These match flags are plain state set through their setters; nothing in this class computes
     * them from role, department, short code or info.
     */
    private boolean matchRole;
    private boolean matchShortCode;
    private boolean matchInfo;
    /**
     * Text fields start as empty strings rather than null, while color and both image URIs start
     * null.
     */
    private String role = "";
    private String department = "";
    private String shortCode = "";
    private String info = "";
    private String phone = "";
    private String color;
    private Uri thumbnailUri;
    private Uri bigImageUri;

    /**
     * Pin and temporary mute are separate flags from favorite and mute, and nothing here links
     * their values.
     */
    private boolean enabledPttLocking;
    private boolean isPinned = false;
    private boolean isTempMuted = false;

    /**
     * Only the ids are compared, through TextUtils.equals, which treats two null ids as equal, so
     * any two contacts without ids are equal. Because the check is instanceof Contact, a User and
     * a Camera that share an id are equal too.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Contact)) {
            return false;
        }

        Contact contact = (Contact) o;
        return TextUtils.equals(id, contact.id);
    }

    /**
     * Matches equals by hashing only the id, with 0 for a null id, so the id must stay fixed while
     * the contact sits in a HashSet or is a HashMap key.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isAudioSupport() {
        return audioSupport;
    }

    public void setAudioSupport(boolean audioSupport) {
        this.audioSupport = audioSupport;
    }

    public boolean isVideoSupport() {
        return videoSupport;
    }

    public void setVideoSupport(boolean videoSupport) {
        this.videoSupport = videoSupport;
    }

    public boolean isMapSupport() {
        return mapSupport;
    }

    public void setMapSupport(boolean mapSupport) {
        this.mapSupport = mapSupport;
    }

    public boolean isMessageSupport() {
        return messageSupport;
    }

    public void setMessageSupport(boolean messageSupport) {
        this.messageSupport = messageSupport;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public Uri getThumbnailUri() {
        return thumbnailUri;
    }

    public void setThumbnailUri(Uri thumbnailUri) {
        this.thumbnailUri = thumbnailUri;
    }

    public Uri getBigImageUri() {
        return bigImageUri;
    }

    public void setBigImageUri(Uri bigImageUri) {
        this.bigImageUri = bigImageUri;
    }

    public ContactType getType() {
        return type;
    }

    /**
     * Subclass constructors call this; a later call changes the type the contact reports but does
     * not change its Java class.
     */
    public void setType(ContactType type) {
        this.type = type;
    }

    public boolean isMute() {
        return mute;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }


    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getShortCode() {
        return shortCode;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getColor() {
        return color;
    }




    public boolean isMatchDepartment() {
        return matchDepartment;
    }

    public void setMatchDepartment(boolean matchDepartment) {
        this.matchDepartment = matchDepartment;
    }

    public boolean isMatchRole() {
        return matchRole;
    }

    public void setMatchRole(boolean matchRole) {
        this.matchRole = matchRole;
    }

    public boolean isMatchShortCode() {
        return matchShortCode;
    }

    public void setMatchShortCode(boolean matchShortCode) {
        this.matchShortCode = matchShortCode;
    }

    public boolean isMatchInfo() {
        return matchInfo;
    }

    public void setMatchInfo(boolean matchInfo) {
        this.matchInfo = matchInfo;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getInfo() {
        return info;
    }

    public void setEnabledPttLocking(boolean enabledPttLocking) {
        this.enabledPttLocking = enabledPttLocking;
    }

    public boolean isEnabledPttLocking() {
        return enabledPttLocking;
    }

    public boolean isPinned() {
        return isPinned;
    }

    public void setPinned(boolean pinned) {
        isPinned = pinned;
    }

    public void setTempMuted(boolean tempMuted) {
        isTempMuted = tempMuted;
    }

    public boolean isTempMuted() {
        return isTempMuted;
    }
}
