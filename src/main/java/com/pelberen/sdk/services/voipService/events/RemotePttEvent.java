/*
 * Event pairing a Call with two flags, isPttOn and accepted. Unlike most events here, every field
 * can be changed through a setter. A subscriber that changes one therefore affects every other
 * holder of the same instance.
 */
package com.pelberen.sdk.services.voipService.events;

import com.pelberen.sdk.models.sip.Call;

public class RemotePttEvent {

    private Call call;
    private boolean isPttOn;
    private boolean accepted;

    public RemotePttEvent(Call call, boolean isPttOn, boolean accepted) {
        this.call = call;
        this.isPttOn = isPttOn;
        this.accepted = accepted;
    }

    public Call getCall() {
        return call;
    }

    public void setCall(Call call) {
        this.call = call;
    }

    public boolean isPttOn() {
        return isPttOn;
    }

    public void setPttOn(boolean isPttOn) {
        this.isPttOn = isPttOn;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }
}
