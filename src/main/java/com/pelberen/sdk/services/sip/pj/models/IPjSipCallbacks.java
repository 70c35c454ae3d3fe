/*
 * Single event sink for the pjsua2 wrappers. SipCall forwards its call events with itself as the
 * first argument, and SipAccount forwards registration and incoming-call events, so one
 * implementation handles account and call events together.
 */
package com.pelberen.sdk.services.sip.pj.models;

import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnCallTsxStateParam;
import org.pjsip.pjsua2.OnDtmfDigitParam;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnInstantMessageStatusParam;
import org.pjsip.pjsua2.OnIpChangeProgressParam;
import org.pjsip.pjsua2.OnRegStateParam;

public interface IPjSipCallbacks {

    void onCallState(final SipCall call, final OnCallStateParam prm);
    void onCallTsxState(final SipCall call, final OnCallTsxStateParam prm);
    void onCallMediaState(final SipCall call, final OnCallMediaStateParam prm);
    void onIncomingCall(final OnIncomingCallParam prm);
    void onInstantMessageStatus(final OnInstantMessageStatusParam prm);
    void onIpChangeProgress(final OnIpChangeProgressParam prm);
    void onRegState(final OnRegStateParam prm);
    void onDtmfReceived(final SipCall call, final OnDtmfDigitParam prm);
    /**
     * Receives only the call; the RTCP parameter is not passed on.
     */
    void onRxRtcp(final SipCall sipCall);
}
