/*
 * Immutable event naming the call on which the remote side cancelled a video upgrade.
 */
package com.pelberen.sdk.services.sip.events;

import com.pelberen.sdk.models.sip.Call;

public class RemoteCancelledVideoUpgradeEvent {

    public final Call Call;

    public RemoteCancelledVideoUpgradeEvent(Call call){
        Call = call;
    }

}
