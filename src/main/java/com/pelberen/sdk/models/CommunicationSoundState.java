/*
 * Declares an enum whose only constant is UNMUTE.
 */
package com.pelberen.sdk.models;

public enum CommunicationSoundState {
    UNMUTE
}
