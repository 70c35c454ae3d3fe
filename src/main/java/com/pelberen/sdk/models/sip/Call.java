/*
 * Mutable state of one SIP call: identity, call, media and PTT states, remote party details,
 * timing, flags and header extensions. Fields start from fixed defaults (Idle, Audio,
 * PttState.None, empty strings, creation time) and change only through setters. The comparison
 * helpers decide whether two Call objects refer to the same call or the same remote party,
 * treating empty or null values as no match. logCall writes a snapshot of the main fields to the
 * debug log.
 */
package com.pelberen.sdk.models.sip;

import android.text.TextUtils;

import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.models.PttState;

import java.util.Date;

/**
 * This class represents single Call object
 */
public class Call {
    /**
     * Instance field holding the fully qualified class name, used as the log tag.
     */
    private  final String TAG = Call.class.getName();
    private String callId = "";
    private CallState callState = CallState.Idle;
    private MediaType mediaType = MediaType.Audio;
    private MediaState mediaState = MediaState.Audio;
    private PttState pttState = PttState.None;
    private boolean isEmergency;
    private String remoteDisplayName = "";
    private String remoteID = "";
    private String remoteContact;
    /**
     * Set to the moment the object is created; setStartTime replaces it.
     */
    private Date startTime = new Date();
    private boolean isConference = false;
    private long duration = 0;
    private boolean isOutGoing = false;
    private boolean isAutoCall = false;
    private boolean isMute = false;
    private String reason;
    /**
     * Created once per call with no setter; getHeaderExtensions hands out this same instance, so
     * callers edit it in place.
     */
    private CallExtensionsMap headerExtensions = new CallExtensionsMap();
    /**
     * Stays false until setSupportTelephoneEvent is called, and clientVersion stays null until
     * set.
     */
    private boolean supportTelephoneEvent;
    private boolean isReconnecting;
    private ClientVersion clientVersion;

    public String getCallId() {
        return callId;
    }
    public void setCallId(String callId) {
        this.callId = callId;
    }
    public CallState getCallState() {
        return callState;
    }
    public void setCallState(CallState callState) { this.callState = callState; }
    public MediaType getMediaType() {
        return mediaType;
    }
    public void setMediaType(MediaType mediaType) { this.mediaType = mediaType; }
    public MediaState getMediaState() {
        return mediaState;
    }
    public void setMediaState(MediaState mediaState) { this.mediaState = mediaState; }
    public PttState getPttState() {
        return pttState;
    }
    public void setPttState(PttState pttState) { this.pttState = pttState; }
    public boolean isEmergency() {
        return isEmergency;
    }
    public String getRemoteDisplayName() {
        return remoteDisplayName;
    }
    public void setRemoteDisplayName(String remoteDisplayName) {
        this.remoteDisplayName = remoteDisplayName;
    }
    public String getRemoteID() {
        return remoteID;
    }
    public void setRemoteID(String remoteID) {
        this.remoteID = remoteID;
    }
    public String getRemoteContact() {
        return remoteContact;
    }
    public void setRemoteContact(String remoteContact) {
        this.remoteContact = remoteContact;
    }
    public Date getStartTime() {
        return startTime;
    }
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }
    public boolean isConference() {
        return isConference;
    }
    public void setConference(boolean isConference) {
        this.isConference = isConference;
    }
    public long getDuration() {
        return duration;
    }
    public void setDuration(long duration ) { this.duration = duration; }
    public boolean isOutGoing() {
        return isOutGoing;
    }
    public void setOutGoing(boolean isOutGoing) {
        this.isOutGoing = isOutGoing;
    }
    public boolean isAutoCall() {
        return isAutoCall;
    }
    public void setAutoCall(boolean isAutoCall) {
        this.isAutoCall = isAutoCall;
    }
    public boolean isMute() {
        return isMute;
    }
    public void setMute(boolean isMute) {
        this.isMute = isMute;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public CallExtensionsMap getHeaderExtensions() {
        return headerExtensions;
    }

    public void setIsEmergency(boolean isEmergency) {
        this.isEmergency = isEmergency;
    }

    public void setSupportTelephoneEvent(boolean supportTelephoneEvent) {
        this.supportTelephoneEvent = supportTelephoneEvent;
    }

    public boolean getSupportTelephoneEvent() {
        return supportTelephoneEvent;
    }

    public ClientVersion getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(ClientVersion clientVersion) {
        this.clientVersion = clientVersion;
    }

    /**
     * Compares call IDs ignoring case; false when the other call is null or either ID is null or
     * empty, so two calls that both keep the default empty ID do not match.
     */
    public boolean sameCallId(Call call)
    {
        return call != null && !TextUtils.isEmpty(this.callId)&& !TextUtils.isEmpty(call.callId) && this.callId.equalsIgnoreCase(call.callId);
    }

    public boolean sameCallId(String otherCallID)
    {
        return !TextUtils.isEmpty(this.callId) && !TextUtils.isEmpty(otherCallID) && this.callId.equalsIgnoreCase(otherCallID);
    }

    /**
     * Requires remoteContact and remoteID to be non-empty on both calls. Each side then picks
     * remoteContact if it is a conference and remoteID otherwise, and the two are compared
     * case-sensitively. For example, a conference call compares its remoteContact with the other
     * call's remoteID when the other call is not a conference.
     */
    public boolean getIsSameContact(Call call)
    {
        try {
            if (call == null || TextUtils.isEmpty(call.remoteContact) || TextUtils.isEmpty(call.remoteID)
                    || TextUtils.isEmpty(this.remoteContact)|| TextUtils.isEmpty(this.remoteID))
                return false;
            else {
                String thisCall = isConference ? remoteContact : remoteID;
                String passedCall = call.isConference ? call.remoteContact : call.remoteID;
                return thisCall.equals(passedCall);
            }
        }
        catch (Exception e){
             // Any exception is logged here and the method falls through to return false.
             Logger.error(TAG, "getIsSameContact error: "+e.getMessage());}
        return false;
    }

    /**
     * Compares remote IDs ignoring case; false if either ID is null or empty or the other call is
     * null. Unlike getIsSameContact, it ignores conference status.
     */
    public boolean sameCallRemoteID(Call call)
    {
        return !TextUtils.isEmpty(this.remoteID)&&call!=null && call.remoteID!=null && !call.remoteID.isEmpty() && this.remoteID.equalsIgnoreCase(call.remoteID);
    }

    /**
     * Builds a multi-line text of a subset of the fields and sends it to Logger.debug.
     */
    public void logCall()
    {
        try {
            String logStr = ">>Call data:\n";
            logStr +="callId: "+this.callId+"\n";
            logStr +="callState: "+this.callState.name()+"\n";
            logStr +="mediaType: "+this.mediaType.name()+"\n";
            logStr +="mediaState: "+this.mediaState.name()+"\n";
            logStr +="pttState: "+this.pttState.name()+"\n";
            logStr +="remoteDisplayName: "+this.remoteDisplayName+"\n";
            logStr +="remoteID: "+this.remoteID+"\n";
            logStr +="isConference: "+this.isConference+"\n";
            logStr +="isOutGoing: "+this.isOutGoing+"\n";
            logStr +="isAutoCall: "+this.isAutoCall+"\n";
            logStr +="isMute: "+this.isMute+"\n";
            logStr +="duration: "+this.duration+"\n";
            Logger.debug(TAG, logStr);
        } catch (Exception e) {
            // Errors while building the text, such as a state set to null through its setter, are
            // logged here rather than thrown.
            Logger.error(TAG, "Error when trying to logCall: " + e.getMessage());
        }
    }

}
