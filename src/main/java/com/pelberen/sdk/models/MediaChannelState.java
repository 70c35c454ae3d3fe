package com.pelberen.sdk.models;

/**
 * State of a call's receiving media channel. Unknown is what is reported while no adapter can
 * tell.
 */
public enum MediaChannelState {
    Unknown
}
