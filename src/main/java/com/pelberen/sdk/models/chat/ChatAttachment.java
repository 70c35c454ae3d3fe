package com.pelberen.sdk.models.chat;

/**
 * A file or location attached to a chat message. path is the local file once downloaded or
 * picked; downloadUrl is where the file was uploaded. A location attachment has only its type.
 */
public class ChatAttachment {
    private ChatAttachmentType chatAttachmentType;
    private String path;
    private String fileName;
    private String downloadUrl;
    private boolean hideAttachment;

    public ChatAttachmentType getChatAttachmentType() {
        return chatAttachmentType;
    }

    public void setChatAttachmentType(ChatAttachmentType chatAttachmentType) {
        this.chatAttachmentType = chatAttachmentType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setHideAttachment(boolean hideAttachment) {
        this.hideAttachment = hideAttachment;
    }
}
