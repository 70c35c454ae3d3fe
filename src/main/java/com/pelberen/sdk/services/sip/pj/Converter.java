/*
 * Turns pjsua2 call data and SDK enum values into SDK models. Convert reads one CallInfo snapshot
 * from a SipCall and fills a Call with its id, state (through ConvertCallState), media type,
 * timing, direction and remote identity. The other methods are standalone value mappings.
 */
package com.pelberen.sdk.services.sip.pj;

import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.models.sip.Call;
import com.pelberen.sdk.models.sip.CallState;
import com.pelberen.sdk.models.sip.MediaState;
import com.pelberen.sdk.models.sip.MediaType;
import com.pelberen.sdk.services.sip.pj.models.LogLevel;
import com.pelberen.sdk.services.sip.pj.models.SipCall;
import com.pelberen.sdk.utils.SipAddressUtils;

import java.util.Date;

import org.pjsip.pjsua2.CallInfo;

public class Converter {

    private static final String TAG = "Converter";

    /**
     * Returns null if getInfo throws, so callers must check for a null Call.
     */
    public static Call Convert(SipCall sipCall) {
        CallInfo callInfo;
        try {
            callInfo = sipCall.getInfo();
        } catch (Exception e) {
            return null;
        }

        Call call = new Call();
        call.setCallId(Integer.toString(sipCall.getId()));
        call.setCallState(ConvertCallState(callInfo.getState()));

        // When the remote side made the offer, the offer's video count is used, otherwise the
        // local setting's count. Example: a remote offer with 1 video stream and a local setting
        // of 0 becomes 0 after the check below, so the call is Audio.
        long vidCount;
        if (callInfo.getRemOfferer())
            vidCount = callInfo.getRemVideoCount();
        else
            vidCount = callInfo.getSetting().getVideoCount();

        //No video unless the local setting has video and, when the remote side made the offer, the offer has video too
        if ((callInfo.getRemOfferer() && callInfo.getRemVideoCount() == 0) || callInfo.getSetting().getVideoCount() == 0)
            vidCount = 0;

        call.setMediaType(vidCount > 0 ? MediaType.Video : MediaType.Audio);
        call.setMediaState(call.getMediaType() == MediaType.Video ? MediaState.Video : MediaState.Audio);
        call.setConference(sipCall.isConference());

        // Connect duration in milliseconds: 12 s and 345 ms give 12 * 1000 + 345 = 12345.
        call.setDuration(
                (callInfo.getConnectDuration().getSec() * 1000) +
                        callInfo.getConnectDuration().getMsec());

        // Start time is worked out backwards as now minus the duration, so it depends on when
        // Convert runs.
        Date d = new Date();
        d.setTime(d.getTime() - call.getDuration());
        call.setStartTime(d);
        // Direction is taken from who made the offer: the call counts as outgoing when the remote
        // side did not offer.
        call.setOutGoing(!callInfo.getRemOfferer());
        call.setReason(callInfo.getLastReason());

        // Outgoing: the remote ID is the stripped remote URI and the display name comes from that
        // URI. RemoteContact holds the display name parsed from the Contact header.
        if (call.isOutGoing())
        {
            String out = SipAddressUtils.getRemoteUri(callInfo.getRemoteUri());
            call.setRemoteID(out);
            if (call.getRemoteID() != null)
                call.setRemoteID(SipAddressUtils.stripUri(call.getRemoteID(), true, true));
            call.setRemoteDisplayName(SipAddressUtils.getDisplayName(callInfo.getRemoteUri()));
            call.setRemoteContact(SipAddressUtils.getDisplayName(callInfo.getRemoteContact()));
        }
        else {
            // Incoming: the stripped remote URI becomes RemoteContact and also the display name.
            // The remote ID is a fixed value when the Contact header contains mod_sofia, and the
            // same URI otherwise.
            call.setRemoteContact(SipAddressUtils.getRemoteUri(callInfo.getRemoteUri()));
            if (call.getRemoteContact() != null)
                call.setRemoteContact(SipAddressUtils.stripUri(call.getRemoteContact(), true, true));
            if (callInfo.getRemoteContact().contains("mod_sofia"))
            {
                call.setRemoteDisplayName(call.getRemoteContact());
                call.setRemoteID("vellerex-pre-arranged-conf-factory");
            }
            else {
                call.setRemoteDisplayName(call.getRemoteContact());
                call.setRemoteID(call.getRemoteContact());
            }
        }
        try
        {
            // getInfo is called again here and may throw; the catch keeps that from losing the
            // Call already built.
            Logger.debug(TAG, "call.getRemOfferer = " + sipCall.getInfo().getRemOfferer());
            Logger.debug(TAG, "call.RemoteDisplayName = " + call.getRemoteDisplayName());
            Logger.debug(TAG, "call.RemoteID = " + call.getRemoteID());
        } catch (Exception e)
        {
            Logger.error(TAG, "Error when trying to : " + e);
        }
        return call;
    }

    /**
     * Maps pjsua call state codes 1, 2, 4, 5 and 6 to SDK states. Code 3 and every other value, 0
     * included, fall through to None.
     */
    public static CallState ConvertCallState(int pjState) {

        if (pjState == 1) {
            return CallState.Inviting;
        } else if (pjState == 2) {
            return CallState.Incoming;
        } else if (pjState == 4) {
            return CallState.Connecting;
        } else if (pjState == 5) {
            return CallState.Connected;
        } else if (pjState == 6) {
            return CallState.Disconnected;
        } else {
            return CallState.None;
        }
    }

    public static LogLevel ConvertLogLevel(Logger.LogLevel logLevel) {

        // A null logLevel makes this switch throw NullPointerException. ERROR and any constant not
        // listed map to Error.
        switch (logLevel) {
            case WARNING:
                return LogLevel.Warning;
            case INFO:
                return LogLevel.Info;
            case DEBUG:
                return LogLevel.Debug;
            case VERBOSE:
                return LogLevel.Verbose;

            default:
                return LogLevel.Error;

        }
    }

    public static int ConvertOrientation(int orientationMode) {

        // Modes 1 to 3 pass through unchanged, 0 becomes 4, and any other value, negatives
        // included, becomes 0.
        switch (orientationMode) {
            case 0:
                return 4;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;

            default:
                return 0;
        }
    }
}
