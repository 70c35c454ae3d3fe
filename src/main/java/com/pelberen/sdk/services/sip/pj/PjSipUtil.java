/*
 * Reads a SipCall's native media and stream info to find the media entry or stream direction a
 * caller needs. Each helper checks every step for null or empty results and catches and logs
 * exceptions. Callers get null or PJMEDIA_DIR_NONE instead of an error and must check for those
 * values.
 */
package com.pelberen.sdk.services.sip.pj;

import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.services.sip.pj.models.SipCall;

import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.StreamInfo;
import org.pjsip.pjsua2.pjmedia_dir;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsua_call_media_status;

class PjSipUtil {

    private static final String TAG = PjSipUtil.class.getSimpleName();

    /**
     * Returns the first audio media entry, in vector order, whose status is active or remote hold.
     * A null call, null info, empty media vector or no match gives null.
     */
    static CallMediaInfo getAudioCallMediaInfo(final SipCall call){
        try {
            if (call == null)
                return null;
            final CallInfo callInfo = call.getInfo();
            if (callInfo == null) {
                return null;
            }
            CallMediaInfoVector callMediaInfoVector = callInfo.getMedia();
            if(callMediaInfoVector == null || callMediaInfoVector.isEmpty()){
                return null;
            }
            for(int i = 0; i < callMediaInfoVector.size(); i++){
                CallMediaInfo callMediaInfo = callMediaInfoVector.get(i);
                if(callMediaInfo != null){
                    int type = callMediaInfo.getType();
                    int status = callMediaInfo.getStatus();
                    // Entries with no type or no media status are skipped before the type test, so
                    // a disabled stream never matches.
                    if(type == pjmedia_type.PJMEDIA_TYPE_NONE || status == pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE) continue;
                    if(type != pjmedia_type.PJMEDIA_TYPE_AUDIO) continue;
                    // Remote hold still counts, so audio the remote side has held is returned; any
                    // other status is passed over.
                    if(status == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE || status == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD){
                        return callMediaInfo;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error when trying to getCallMediaInfo: " + e);
        }
        return null;
    }

    /**
     * Returns the first video media entry that is active and has an incoming window id other than
     * -1; otherwise it returns null.
     */
    static CallMediaInfo getVideoCallMediaInfo(final SipCall call){
        try {
            if (call == null)
                return null;
            final CallInfo callInfo = call.getInfo();
            if (callInfo == null) {
                return null;
            }
            CallMediaInfoVector callMediaInfoVector = callInfo.getMedia();
            if(callMediaInfoVector == null || callMediaInfoVector.isEmpty()){
                return null;
            }
            for(int i = 0; i < callMediaInfoVector.size(); i++){
                CallMediaInfo callMediaInfo = callMediaInfoVector.get(i);
                if(callMediaInfo != null){
                    int type = callMediaInfo.getType();
                    int status = callMediaInfo.getStatus();
                    if(type == pjmedia_type.PJMEDIA_TYPE_NONE || status == pjsua_call_media_status.PJSUA_CALL_MEDIA_NONE) continue;
                    int videoIncomingWindowId = callMediaInfo.getVideoIncomingWindowId();
                    if(type == pjmedia_type.PJMEDIA_TYPE_VIDEO && status == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE  && videoIncomingWindowId != -1){
                        return callMediaInfo;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "Error when trying to getVideoCallMediaInfo: " + e);
        }
        return null;
    }

    /**
     * Looks up the call's video stream index and returns that stream's direction. A null call, a
     * negative index, null stream info or an exception all give PJMEDIA_DIR_NONE.
     */
    static int getVideoStreamDirection(final SipCall call){
        try {
            if (call == null)
                return pjmedia_dir.PJMEDIA_DIR_NONE;
            int streamIndex = call.vidGetStreamIdx();
            if(streamIndex < 0) return pjmedia_dir.PJMEDIA_DIR_NONE;
            StreamInfo streamInfo = call.getStreamInfo(streamIndex);
            if(streamInfo == null) return pjmedia_dir.PJMEDIA_DIR_NONE;
                return streamInfo.getDir();

        } catch (Exception e) {
            Logger.error(TAG, "Error when trying to getVideoStream: " + e);
        }
        return pjmedia_dir.PJMEDIA_DIR_NONE;
    }
}
