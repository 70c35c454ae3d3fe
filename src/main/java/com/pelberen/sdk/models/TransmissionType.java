/*
 * Lists transmission states as audio and video pairs for the plain, busy, interrupted,
 * stopped-interrupted and idle cases, plus None. The static predicates classify a value, and each
 * one returns false for null and for None. A value can match several predicates: InterruptedVideo
 * is active, video and interrupted all at once.
 */
package com.pelberen.sdk.models;

public enum TransmissionType {
    None,
    Video,
    Audio,
    BusyAudio,
    BusyVideo,
    InterruptedAudio,
    InterruptedVideo,
    StoppedInterruptedAudio,
    StoppedInterruptedVideo,
    IdleAudio,
    IdleVideo;

    /**
     * Counts plain and interrupted transmissions as active. Stopped-interrupted, busy and idle
     * states are not active.
     */
    public static boolean isActive(TransmissionType type) {
        if (type == null) {
            return false;
        }
        return type == TransmissionType.Audio
                || type == TransmissionType.Video
                || type == TransmissionType.InterruptedAudio
                || type == TransmissionType.InterruptedVideo;
    }

    /**
     * Matches all five video variants, and no audio one. Busy and idle video count as video even
     * though they are not active.
     */
    public static boolean isVideo(TransmissionType type) {
        if (type == null) {
            return false;
        }
        return type == TransmissionType.Video
                || type == TransmissionType.InterruptedVideo
                || type == TransmissionType.StoppedInterruptedVideo
                || type == TransmissionType.BusyVideo
                || type == TransmissionType.IdleVideo;
    }

    public static boolean isBusy(TransmissionType type) {
        if (type == null) {
            return false;
        }
        return type == TransmissionType.BusyVideo || type == TransmissionType.BusyAudio;
    }

    public static boolean isInterrupted(TransmissionType type) {
        if (type == null) {
            return false;
        }
        // Includes the stopped-interrupted pair, so every value that passes isStopInterrupted also
        // passes this check.
        return type == TransmissionType.InterruptedAudio
                || type == TransmissionType.InterruptedVideo
                || type == TransmissionType.StoppedInterruptedAudio
                || type == TransmissionType.StoppedInterruptedVideo;
    }

    public static boolean isStopInterrupted(TransmissionType type) {
        if (type == null) {
            return false;
        }
        return type == TransmissionType.StoppedInterruptedAudio
                || type == TransmissionType.StoppedInterruptedVideo;
    }

    public static boolean isIdle(TransmissionType type) {
        if (type == null) {
            return false;
        }
        return type == TransmissionType.IdleAudio
                || type == TransmissionType.IdleVideo;
    }
}
