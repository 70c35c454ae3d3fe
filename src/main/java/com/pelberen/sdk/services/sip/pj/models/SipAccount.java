/*
 * Account wrapper that forwards registration-state and incoming-call events unchanged to the
 * listener given at construction. A null listener would make either callback throw.
 */
package com.pelberen.sdk.services.sip.pj.models;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnRegStateParam;

public class SipAccount extends Account {

    private IPjSipCallbacks listener;

    public SipAccount(IPjSipCallbacks listener) {
        this.listener = listener;
    }

    @Override
    public void onRegState(OnRegStateParam prm) {
        listener.onRegState(prm);
    }

    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {
        listener.onIncomingCall(prm);
    }
}
