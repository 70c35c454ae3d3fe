/*
 * Marker event with no data; its type alone signals that a playing signal should stop.
 */
package com.pelberen.sdk.services.sip.events;

public class CallStopPlayingSignalEvent {
    public CallStopPlayingSignalEvent(){
    }

}
