/*
 * Notification media categories with codes -1 to 2. The mapping from a transmission type yields
 * None only for TransmissionType.None, Video when the library reports video, and Audio for
 * everything else, so it never returns Message.
 */
package com.vellerex.italk.service.models;

import com.pelberen.sdk.models.TransmissionType;

public enum NotificationMediaType {

    None(-1),
    Audio(0),
    Video(1),
    Message(2);

    private int value;

    NotificationMediaType(int value) {
        this.value = value;
    }

    public static NotificationMediaType getNotificationMediaTypeByTransmissionType(TransmissionType transmissionType) {
        if (transmissionType == TransmissionType.None)
            return NotificationMediaType.None;

        if (TransmissionType.isVideo(transmissionType))
            return NotificationMediaType.Video;
        else
            return NotificationMediaType.Audio;
    }

}
