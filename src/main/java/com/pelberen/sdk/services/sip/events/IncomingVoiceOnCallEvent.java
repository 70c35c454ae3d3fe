/*
 * Immutable event reporting voice on a call, paired with the received signal level as a long that
 * is not checked or scaled here.
 */
package com.pelberen.sdk.services.sip.events;

import com.pelberen.sdk.models.sip.Call;

public class IncomingVoiceOnCallEvent {

    public final Call call;
    public final long rxSignalLevel;

    public IncomingVoiceOnCallEvent(Call call, long rxSignalLevel) {
        this.call = call;
        this.rxSignalLevel = rxSignalLevel;
    }
}
