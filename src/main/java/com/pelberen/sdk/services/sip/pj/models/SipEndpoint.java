package com.pelberen.sdk.services.sip.pj.models;

import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.OnIpChangeProgressParam;

/**
 * Forwards the IP change progress to the listener. A null listener makes the callback throw.
 */
public class SipEndpoint extends Endpoint {

    private IPjSipCallbacks listener;

    public SipEndpoint(IPjSipCallbacks listener) {
        this.listener = listener;
    }

    @Override
    public void onIpChangeProgress(OnIpChangeProgressParam prm) {
        listener.onIpChangeProgress(prm);
    }
}
