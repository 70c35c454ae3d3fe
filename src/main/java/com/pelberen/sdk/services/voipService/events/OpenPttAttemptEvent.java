package com.pelberen.sdk.services.voipService.events;

import com.pelberen.sdk.models.sip.MediaType;

/**
 * event raised when a user tries to open a tx
 */
public class OpenPttAttemptEvent {

    /**
     * Both fields are set only by the constructor, and null values are not rejected.
     */
    public final String contactId;
    public final MediaType mediaType;


    public OpenPttAttemptEvent(String contactId, MediaType mediaType) {
        this.contactId = contactId;
        this.mediaType = mediaType;
    }

}
