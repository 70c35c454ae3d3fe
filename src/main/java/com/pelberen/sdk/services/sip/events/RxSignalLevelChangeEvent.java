/*
 * Immutable event pairing a call with its new received signal level, a long passed through
 * unchanged.
 */
package com.pelberen.sdk.services.sip.events;

import com.pelberen.sdk.models.sip.Call;

public class RxSignalLevelChangeEvent {

    public final Call call;
    public final long rxSignalLevel;

    public RxSignalLevelChangeEvent(Call call, long rxSignalLevel) {
        this.call = call;
        this.rxSignalLevel = rxSignalLevel;
    }

}
