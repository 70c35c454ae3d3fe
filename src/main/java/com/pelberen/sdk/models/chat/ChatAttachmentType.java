/*
 * Enumerates attachment kinds, each with an int code, a file suffix and an optional display name,
 * and classifies them as video, audio or image. Lookups by code or by suffix return the first
 * matching constant in declaration order, or null.
 */
package com.pelberen.sdk.models.chat;

public enum ChatAttachmentType {

    txt(0, "txt"),
    pdf(1, "pdf"),
    jpg(2, "jpg", "image"),
    gif(3, "gif"),
    png(4, "png", "image"),
    doc(5, "doc"),
    docx(6, "docx"),
    xls(7, "xls"),
    xlsx(8, "xlsx"),
    ppt(9, "ppt"),
    pptx(10, "pptx"),
    mp4(11, "mp4", " movie"),
    /**
     * Shares code 11 with mp4, so fromValue(11) always returns mp4, the earlier constant. The
     * leading underscore is needed because a Java identifier cannot start with a digit. fromString
     * still finds this constant through its "3gp" suffix.
     */
    _3gp(11, "3gp", " movie"),
    jpeg(12, "jpeg", "image"),
    mp3(13, "mp3", "audio"),
    location(14, "location", "share.location"),
    aac(15, "aac", "aac");


    private int value;
    private String suffix;
    private String displayName;

    /**
     * The two-argument form sets displayName to an empty string rather than null.
     */
    ChatAttachmentType(int value, String suffix) {
        this.value = value;
        this.suffix = suffix;
        displayName = "";
    }

    ChatAttachmentType(int value, String suffix, String displayName) {
        this.value = value;
        this.suffix = suffix;
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return this.suffix;
    }

    public int get() {
        return this.value;
    }

    public String getSuffix() {
        return this.suffix;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public boolean isVideo() {
        return (this == mp4 || this == _3gp);
    }

    public boolean isAudio() {
        return (this == mp3
                || this == aac);
    }

    /**
     * Only jpeg, jpg and png count as images; gif does not.
     */
    public boolean isImage() {
        return (this == jpeg
                || this == jpg
                || this == png);
    }

    public static ChatAttachmentType fromValue(int value) {
        for (ChatAttachmentType s : values()) {
            if (s.value == value)
                return s;
        }
        return null;
    }

    /**
     * Exact, case-sensitive match on the suffix, so "JPG" or ".jpg" returns null. Null input also
     * returns null, because equals(null) is false.
     */
    public static ChatAttachmentType fromString(String value) {
        for (ChatAttachmentType s : values()) {
            if (s.suffix.equals(value))
                return s;
        }
        return null;
    }
}
