/*
 * Wraps a pjsua2 call with SDK data for that call: a conference flag fixed at construction, the
 * video window and preview handles, and a transmitting-video flag. Each native call event it
 * overrides goes to the listener with this call attached, so one IPjSipCallbacks implementation
 * can tell calls apart. The video handles and the flag are only stored here; other code sets and
 * reads them.
 */
package com.pelberen.sdk.services.sip.pj.models;

import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.services.sip.pj.PjSipAdapter;

import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.CallSetting;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnCallTsxStateParam;
import org.pjsip.pjsua2.OnDtmfDigitParam;
import org.pjsip.pjsua2.OnRxRtcpParam;
import org.pjsip.pjsua2.StreamInfo;
import org.pjsip.pjsua2.VideoPreview;
import org.pjsip.pjsua2.VideoWindow;

public class SipCall extends Call
{
    private final String TAG = SipCall.class.getSimpleName();

    private final boolean IsConference;

    private final IPjSipCallbacks listener;

    private VideoWindow VidWin = null;
    private VideoPreview VidPrev = null;

    private boolean transmittingVideo;

    /**
     * Attaches to an existing native call id. The constructor below creates a call that is not yet
     * bound to one.
     */
    public SipCall(SipAccount acc, int call_id, boolean isConference, IPjSipCallbacks listener) {
        super(acc, call_id);
        IsConference = isConference;
        this.listener = listener;
    }

    public SipCall(SipAccount acc, boolean isConference, IPjSipCallbacks listener) {
        super(acc);
        IsConference = isConference;
        this.listener = listener;
    }

    /**
     * Runs PjSipAdapter.checkThread before the native delete. It is synchronized on this call, so
     * two threads cannot delete it at the same moment.
     */
    @Override
    public synchronized void delete(){
        PjSipAdapter.checkThread();
        super.delete();
    }

    public boolean isConference() {
        return IsConference;
    }

    public VideoWindow getVidWin() {
        return VidWin;
    }

    public void setVidWin(VideoWindow vidWin) {
        VidWin = vidWin;
    }

    public VideoPreview getVidPrev() {
        return VidPrev;
    }

    public void setVidPrev(VideoPreview vidPrev) {
        VidPrev = vidPrev;
    }

    @Override
    public void onCallState(OnCallStateParam prm) {
        listener.onCallState(this, prm);
    }

    @Override
    public void onCallMediaState(OnCallMediaStateParam prm) {
        listener.onCallMediaState(this, prm);
    }

    @Override
    public void onCallTsxState(OnCallTsxStateParam prm) {
        listener.onCallTsxState(this, prm);
    }

    @Override
    public void onDtmfDigit(OnDtmfDigitParam prm){
        listener.onDtmfReceived(this, prm);
    }

    /**
     * The RTCP parameter is dropped; the listener only learns which call received it.
     */
    @Override
    public void onRxRtcp(OnRxRtcpParam prm){
        listener.onRxRtcp(this);
    }

    /**
     * Builds a multi-line dump of the video counts, the offerer flag, the video stream and each
     * media entry's type and direction, then logs it at debug level as one message.
     */
    public void logSipCall()
    {
        String s = "logSipCall:\n";

        try
        {
            CallInfo ci = getInfo();
            if (ci == null)
            {
                // Returns without logging anything when no call info is available.
                return;
            }
            s = "logSipCall:\n";
            s+= "Rem vid cnt = " + ci.getRemVideoCount() + "\n";
            s+= "Rem offerer = " + ci.getRemOfferer() + "\n";
            CallSetting settings = ci.getSetting();
            if (settings != null)
            {
                s+= "Local vid cnt = " + settings.getVideoCount() + "\n";
            }
            s+= "Vid stream index = " + vidGetStreamIdx() + "\n";
            // vidGetStreamIdx is queried again for each use. A negative index means there is no
            // video stream, so the stream details are skipped.
            if (vidGetStreamIdx() > -1)
            {
                StreamInfo stream = getStreamInfo(vidGetStreamIdx());
                if (stream != null)
                {
                    s+= "Stream type = " + stream.getType() + "\n";
                    s+= "Stream dir = " + stream.getDir() + "\n";
                }
            }
            CallMediaInfoVector mediaInfo = ci.getMedia();
            if (mediaInfo != null)
            {
                for (int i = 0; i< mediaInfo.size(); i++)
                {
                    CallMediaInfo mi = mediaInfo.get(i);
                    if (mi != null)
                    {
                        s+= "Media type = " + mi.getType() + "\n";
                        s+= "Media dir = " + mi.getDir() + "\n";
                    }
                }
            }
        }
        catch (Exception e)
        {
            // On failure the error is logged, and the partly built text is still written below.
            Logger.error(TAG, "Error when trying to logSipCall: " + e);
        }
        Logger.debug(TAG, s);
    }

    /**
     * Only stores the flag; nothing in this class acts on it.
     */
    public void setTransmittingVideo(boolean transmittingVideo) {
        this.transmittingVideo = transmittingVideo;
    }

    public boolean getTransmittingVideo(){
        return this.transmittingVideo;
    }
}
