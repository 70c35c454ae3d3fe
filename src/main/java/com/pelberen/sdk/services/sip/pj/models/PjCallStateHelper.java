/*
 * Tracks a finer-grained state for each call, keyed by the call's id as a string in a concurrent
 * map so several threads can read and write it. A call with no entry reads as NONE, and every
 * method catches and logs its own exceptions instead of throwing.
 */
package com.pelberen.sdk.services.sip.pj.models;

import com.pelberen.sdk.common.Logger;

import java.util.concurrent.ConcurrentHashMap;

public class PjCallStateHelper {

    private static final String TAG = PjCallStateHelper.class.getName();

    public static enum PJ_CALL_STATE
    {
       DISCONNECTED,
       NONE,
       AUDIO_CALL_ACTIVE,
       VIDEO_CALL_ACTIVE,
       REQUESTING_UPGRADE_TO_VIDEO,
       REMOTE_REQUEST_UPGRADE_TO_VIDEO,
       INCOMING_UNKNOWN,
       INCOMING_AUDIO_CALL,
       INCOMING_VIDEO_CALL,
       OUTGOING_AUDIO_CALL,
       OUTGOING_VIDEO_CALL,
       LOCAL_ACCEPTED_AUDIO,
       LOCAL_ACCEPTED_VIDEO,
       REMOTE_ACCEPTED_AUDIO,
       REMOTE_ACCEPTED_VIDEO,
       LOCAL_REJECTED_VIDEO;
    };

    private ConcurrentHashMap<String, PJ_CALL_STATE> activePjCallStateMap = new ConcurrentHashMap<String, PJ_CALL_STATE>();

    /**
     * A null call throws inside the try and is logged, and NONE is returned, the same as for an
     * unknown id.
     */
    public PJ_CALL_STATE getState(final SipCall call)
    {
        PJ_CALL_STATE res = PJ_CALL_STATE.NONE;
        try
        {
            res = activePjCallStateMap.get(Integer.toString(call.getId()));
            if (res == null)
                res = PJ_CALL_STATE.NONE;
        }
        catch (Exception e)
        {
            Logger.error(TAG, "Error when trying to getState: " + e.getMessage());
        }
        return res;
    }

    public void setState(final SipCall call, PJ_CALL_STATE state)
    {
        try
        {
            // ConcurrentHashMap rejects null values, so a null state throws here and is only
            // logged; the previous state stays.
            activePjCallStateMap.put(Integer.toString(call.getId()), state);
        }
        catch (Exception e)
        {
            Logger.error(TAG, "Error when trying to setState: " + e.getMessage());
        }
    }

    /**
     * Unlike getState, an unknown id is logged as not available rather than shown as NONE.
     */
    public void printState(final SipCall call)
    {
        try
        {
            PJ_CALL_STATE state = activePjCallStateMap.get(Integer.toString(call.getId()));
            if (state == null)
            {
                Logger.debug(TAG, "printState: Not Available");
            }
            else
            {
                Logger.debug(TAG, state.name());
            }
        }
        catch (Exception e)
        {
            Logger.error(TAG, "Error when trying to printState: " + e.getMessage());
        }
    }
}
