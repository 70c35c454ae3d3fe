/*
 * Immutable event that announces a signal starting to play, identified only by an integer ringtone
 * type.
 */
package com.pelberen.sdk.services.sip.events;

public class CallStartPlayingSignalEvent {

    public final int ringtoneType;

    public CallStartPlayingSignalEvent(int ringtoneType){
        this.ringtoneType = ringtoneType;
    }

}
