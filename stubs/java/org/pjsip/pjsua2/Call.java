// Stand-in for PJSIP's pjsua2 Java binding (not served): a call; the far end it talks to is FarEnd.
package org.pjsip.pjsua2;

public class Call {
    final Account account;
    int id = -1;
    volatile FarEnd.CallRec rec;

    /** A new call, placed with makeCall. */
    public Call(Account acc) {
        account = acc;
    }

    /** Binds to an existing call, e.g. the one onIncomingCall reports. */
    public Call(Account acc, int callId) {
        account = acc;
        id = callId;
        FarEnd.bind(this);
    }

    public int getId() {
        return id;
    }

    public CallInfo getInfo() {
        return FarEnd.callInfo(this);
    }

    public void makeCall(String dstUri, CallOpParam prm) {
        FarEnd.makeCall(this, dstUri, prm);
    }

    /** 1xx rings, 2xx answers, 3xx-6xx rejects an incoming call. */
    public void answer(CallOpParam prm) {
        FarEnd.answer(this, prm);
    }

    public void hangup(CallOpParam prm) {
        FarEnd.hangup(this, prm);
    }

    /** Sends an in-dialog request (e.g. INFO). */
    public void sendRequest(CallSendRequestParam prm) {
        FarEnd.sendRequest(this, prm);
    }

    /** Answers the incoming request of the transaction that prm reports. */
    public void sendTsxResponse(OnCallTsxStateParam prm, int statusCode) {
        FarEnd.sendTsxResponse(this, prm, statusCode);
    }

    /** Sends the digits as RTP DTMF (RFC 2833). */
    public void dialDtmf(String digits) {
        FarEnd.dialDtmf(this, digits);
    }

    /** The audio port of an active audio media; null for anything else. */
    public Media getMedia(long medIdx) {
        return FarEnd.getMedia(this, medIdx);
    }

    /** Index of the active video media, or -1. */
    public int vidGetStreamIdx() {
        return FarEnd.vidGetStreamIdx(this);
    }

    public void vidSetStream(int op, CallVidSetStreamParam param) {
        FarEnd.vidSetStream(this, op, param);
    }

    public StreamInfo getStreamInfo(long medIdx) {
        return FarEnd.getStreamInfo(this, medIdx);
    }

    public StreamStat getStreamStat(long medIdx) {
        return FarEnd.getStreamStat(this, medIdx);
    }

    /** Releases the call; a call still up is hung up. */
    public void delete() {
        FarEnd.delete(this);
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallTsxState(OnCallTsxStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }

    public void onDtmfDigit(OnDtmfDigitParam prm) {
    }

    public void onRxRtcp(OnRxRtcpParam prm) {
    }
}
