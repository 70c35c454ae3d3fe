/*
 * Event that reports a call's new media state through getters only; its fields are final, so an
 * instance never changes after it is built.
 */
package com.pelberen.sdk.services.sip.events;

import com.pelberen.sdk.models.sip.Call;
import com.pelberen.sdk.models.sip.MediaState;

public class CallMediaStateChangedEvent {
    private final Call Call;
    private final MediaState MediaState;

    public CallMediaStateChangedEvent(Call call, MediaState mediaState){
        Call = call;
        MediaState = mediaState;
    }

    public Call getCall() {
        return Call;
    }

    public MediaState getMediaState() {
        return MediaState;
    }
}
