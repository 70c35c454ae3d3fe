/*
 * Manages one SIP call and the push-to-talk floor exchange on it, either placing it through
 * makeCall or wrapping an incoming Call that is then accepted or rejected. Floor messages travel
 * as DTMF digits over RTP or as SIP INFO, depending on pttType. Retransmission, keep-alive and
 * keep-alive-watch runnables repost themselves on one background HandlerThread shared by all
 * instances, while delayed DTMF, delayed media close, the response timeout and the no-activity
 * disconnect run on main-looper handlers. Event-bus subscriptions feed in settings, call state,
 * media state, DTMF and active-speaker notifications, which move call.getPttState() between None,
 * Pending, Active, Locked, Busy, Interrupted and Error and are republished as
 * CallPttStateChangedEvent and CallTransmissionChangeEvent. Settings and account settings only
 * arrive through the sticky subscriptions, and finish unregisters the handler from both buses.
 */
package com.pelberen.sdk.services.voipService;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.common.StatisticsReporter;
import com.pelberen.sdk.models.AccountSettings;
import com.pelberen.sdk.models.ActiveSpeakerNotification;
import com.pelberen.sdk.models.EventBusType;
import com.pelberen.sdk.models.MediaChannelState;
import com.pelberen.sdk.models.PttState;
import com.pelberen.sdk.models.SettingsModel;
import com.pelberen.sdk.models.TransmissionType;
import com.pelberen.sdk.models.sip.Call;
import com.pelberen.sdk.models.sip.CallExtensionsMap;
import com.pelberen.sdk.models.sip.CallState;
import com.pelberen.sdk.models.sip.CallStateReason;
import com.pelberen.sdk.models.sip.CloseReason;
import com.pelberen.sdk.models.sip.MediaState;
import com.pelberen.sdk.models.sip.MediaType;
import com.pelberen.sdk.models.sip.PttMessage;
import com.pelberen.sdk.models.sip.PttType;
import com.pelberen.sdk.services.events.AccountSettingsChangedEvent;
import com.pelberen.sdk.services.events.SettingsChangedEvent;
import com.pelberen.sdk.services.sip.SipService;
import com.pelberen.sdk.services.sip.events.CallDtmfEvent;
import com.pelberen.sdk.services.sip.events.CallIncomingActiveSpeakerNotificationEvent;
import com.pelberen.sdk.services.sip.events.CallInfoEvent;
import com.pelberen.sdk.services.sip.events.CallMediaStateChangedEvent;
import com.pelberen.sdk.services.sip.events.CallPttStateChangedEvent;
import com.pelberen.sdk.services.sip.events.CallRtcpEvent;
import com.pelberen.sdk.services.sip.events.CallStateChangedEvent;
import com.pelberen.sdk.services.sip.events.CallTransmissionChangeEvent;
import com.pelberen.sdk.utils.SdkEventBusProvider;
import com.pelberen.sdk.utils.SipAddressUtils;

import java.util.Date;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;

/**
 * One instance follows one Call for its whole life. Most public methods dereference call and
 * settingsModel without checks, so they expect a call to exist and settings to have arrived.
 */
public class CallHandler {
    /**
     * The callback decides whether a floor request from the remote side is granted. It is asked in
     * acceptCall when the INVITE carries X-Ptt-Request, and in the DTMF handler for PTT or PTV
     * request digits; its result becomes the X-Ptt-Response header or a Granted or Denied reply.
     */
    public interface IListener {
        boolean onPttRequest(CallHandler callHandler, PttMessage pttMessage, int priority, boolean isFirstActivity, boolean isCurrentSessionMute);
    }

    private static final String LOG_TAG = CallHandler.class.getCanonicalName();

    /**
     * When false, openPtt opens media directly without any floor request, closePtt only closes
     * media, and incoming DTMF events for this call are cancelled before other subscribers see
     * them.
     */
    private boolean isPttManagement = true;

    /**
     * When false, setNoActivityDisconnectionTimer(long) returns without scheduling, so an idle
     * call is never ended by timeout; stopping the timer still works.
     */
    private boolean isWatchForNoActivity = true;

    /**
     * Set by muteCurrentSession. While true, muteCall leaves the call untouched, and the value is
     * passed to the listener and into every transmission event.
     */
    private boolean isCurrentSessionMuted = false;

    /**
     * Starts at 1 and is replaced by the X-Priority or X-Group-Priority header of the call, or by
     * the configured emergency priority in setEmergencyCall.
     */
    private int contactPriority = 1;
    /**
     * Value of the X-WB-Call-ID header from the incoming INVITE; when not empty it is echoed on
     * answer, reject and hang-up.
     */
    private String wbCallId = "";
    /**
     * Media requested for the current or pending PTT; getMediaType reports Video when either this
     * flag or the call's own media type is video.
     */
    private boolean isVideoMode;
    private String contactId;
    private String callAddress;
    private Call call;
    private Handler handler = new Handler(Looper.getMainLooper());
    private boolean incomingVideoIsActive = false;
    private boolean isConference;
    /**
     * True while a PTT press must be honoured once the call connects. makeCall adds an
     * X-Ptt-Request header when it is set, and onCallStateChanged turns it into open media, Busy
     * or a fresh request on Connected.
     */
    private boolean isOpenPtt = false;
    /**
     * Set when openPtt is called before the call is connected; it lets the next openPtt bypass the
     * "already pending" shortcut, since the state was already Pending.
     */
    private boolean isEarlyPtt = false;
    /**
     * True when the outgoing INVITE carried X-Ptt-Request; combined with containsPttResponseHeader
     * it tells a refused early request apart from a remote that never answered it.
     */
    private boolean isInitialPttRequested = false;
    /**
     * Result of the initial floor request: from the listener for incoming calls, from the
     * X-Ptt-Response header for outgoing ones.
     */
    private boolean isInitialPttAccepted = false;
    private boolean containsPttResponseHeader = false;
    /**
     * Tracks whether the audio transmitter was started, so sendDTMF does not restart it for every
     * digit; stopTransmitter clears it.
     */
    private boolean transmitterActive = false;
    /**
     * PTT state captured by closePtt just before resetting it to None; closeOutgoingMedia uses it
     * to decide whether a state event is worth firing.
     */
    private PttState prevPttState = PttState.None;
    /**
     * Lock for PTT state changes, which happen on the main looper, the shared timer thread and
     * event-bus delivery threads.
     */
    private final Object pttSync = new Object();

    /**
     * Refreshed on connect and on every RTCP report for this call, as a measure of when the remote
     * side was last heard.
     */
    private Date lastRxTime = new Date();

    private String lastActiveSpeaker;
    private String lastActiveSpeakerName;
    private boolean isEmergencyCall = false;
    private SipService sipService;
    private SettingsModel settingsModel;
    private AccountSettings accountSettings;
    private Context context;
    private IListener listener;
    /**
     * The four timestamps below are milliseconds since the epoch. Three only feed the "Stats" log
     * lines; lastPttCloseTime also drives the 200 ms hysteresis in openPtt.
     */
    private long establishCallRequestTime = 0;
    private long earlyPttRequestTime = 0;
    private long pttOpenRequestTime = 0;
    private long lastPttCloseTime = 0;

    private long lastIncomingPttTime = 0;

    private long lastIncomingMessageTime = 0;

    /**
     * Last accepted incoming PTT message and its time, used to drop retransmitted digits that
     * arrive within 300 ms.
     */
    private PttMessage lastIncomingMessage = PttMessage.None;
    private long lastPacketTime = 0;

    /**
     * DTMF by default; replaced from settings, and switched to SIP_INFO when the remote client's
     * agent is "webapp" (case-insensitive).
     */
    private PttType pttType = PttType.DTMF;

    private Runnable sendDTMFDelayedRunnable;
    private Runnable stopTransmitterDelayedRunnable;

    private Call reconnectingCall;
    /**
     * Handle of the last SIP INFO whose body matched the configured PTT-on text; cleared to null
     * when a pending outgoing request gets its answer.
     */
    private String lastTransactionHandle = "";


    /**
     * True until the first active transmission in this session; that first one is reported with
     * its isFirstActivity flag set.
     */
    private boolean firstActivityInSession = true;

    /**
     * Reports that lastActiveSpeaker has stopped transmitting, using the call's media type.
     */
    private Runnable fireNoActiveSpeakerNotificationRunnable = () -> fireActiveSpeakerNotification(call.getMediaType(),
            false, lastActiveSpeaker, null);

    /**
     * Runs when the no-activity timer expires. If our own PTT is still Pending or Active, Error is
     * reported first so listeners do not stay in a transmitting state, then the call is hung up.
     */
    private Runnable noActivityDisconnectionRunnable = () -> {
        Logger.debug("callStateChange", "No activity timeout callId = " + call.getCallId());
        if (call != null && (call.getPttState() == PttState.Active || call.getPttState() == PttState.Pending)) {
            fireCallPttStateChangedEvent(call.getMediaType(), PttState.Error, call.getPttState() ==
                    PttState.Active);
        }
        endCall();
    };

    private Handler noActiveSpeakerNotificationHandler;
    private Runnable dtmfTask;
    private Handler noActivityDisconnectionHandler;
    private Runnable pttKeepAliveRunnable;
    /**
     * Static, so every CallHandler posts its timers to the same background thread; timerHandler is
     * rebuilt on each construction but always on this thread's looper.
     */
    private static HandlerThread timerThread = new HandlerThread("SdkCallHandlerTiemr-Thread");
    private static Handler timerHandler;
    private Runnable closeOutgoingMediaDelayedRunnable;
    private Runnable watchPttKeepAliveRunnable;
    private Runnable dtmfRunnable;
    private Date lastPttKeepAlive;

    /**
     * Base constructor: stores collaborators and registers on the GENERAL and SIP buses, which is
     * how the sticky settings subscriptions fill settingsModel, accountSettings and pttType.
     */
    public CallHandler(Context context, IListener listener, SipService sipService) {
        this.sipService = sipService;
        this.context = context;
        this.listener = listener;
        SdkEventBusProvider.register(this, EventBusType.GENERAL, EventBusType.SIP);

        noActiveSpeakerNotificationHandler = new Handler(Looper.getMainLooper());
        noActivityDisconnectionHandler = new Handler(Looper.getMainLooper());

        // A Thread may only be started once, so the shared thread is started only while it is
        // still NEW; later instances reuse it.
        if (timerThread.getState() == Thread.State.NEW) {
            timerThread.start();
        }
        timerHandler = new Handler(timerThread.getLooper());
    }

    /**
     * Wraps an existing (incoming) call: copies identity, priority, active speaker, the
     * X-WB-Call-ID value and emergency mode from its SIP headers.
     */
    public CallHandler(Context context, IListener listener, SipService sipService, Call call) {
        this(context, listener, sipService);
        this.call = call;
        isConference = call.isConference();
        // Group calls are identified by the remote contact, point-to-point calls by the remote ID;
        // removing "_vid" makes the video variant map to the same contact, for example "user1_vid"
        // becomes "user1".
        String contact = isConference ? call.getRemoteContact() : call.getRemoteID();
        if (contact != null) {
            contactId = contact.replace("_vid", "");
        }
        contactPriority = getPriorityHeader(call);
        lastActiveSpeaker = call.getHeaderExtensions().get("X-ACTIVE-SPEAKER-ID");
        lastActiveSpeakerName = call.getHeaderExtensions().get("X-ACTIVE-SPEAKER");
        wbCallId = getWbCallId(call);

        boolean isEmegnecy = getEmergencyHeader();
        call.setIsEmergency(isEmegnecy);
        isEmergencyCall = isEmegnecy;

        // pttType may already hold the settings value after registration; only a DTMF choice is
        // switched to SIP INFO for a web client.
        if (pttType == PttType.DTMF
                && call.getClientVersion() != null && TextUtils.equals(call.getClientVersion().getAgent().toLowerCase(),
                "webapp")) {
            pttType = PttType.SIP_INFO;
        }
    }

    /**
     * The isOpenPtt flag set here makes the next makeCall ask for the floor inside the INVITE.
     */
    public CallHandler(Context context, IListener listener, SipService sipService, boolean isOpenPtt) {
        this(context, listener, sipService);
        this.isOpenPtt = isOpenPtt;
    }

    public Call call(String contactId, MediaType mediaType, boolean isEmergency) {
        return call(contactId, mediaType, false, isEmergency);
    }

    /**
     * Records the target as both callAddress and contactId before placing the call; the result is
     * null when makeCall refuses or sipService cannot create the call.
     */
    public Call call(String contactId, MediaType mediaType, boolean isConference, boolean isEmergency) {
        this.callAddress = contactId;
        this.contactId = contactId;
        call = makeCall(contactId, mediaType, isConference, isEmergency);
        return call;
    }


    /**
     * Places a group call addressed by display name, carrying the group URI in an X-MCPTT-URI
     * header, and marks the handler and the call as conference with PTT management on.
     */
    public Call callToMcpttUri(String displayName, String mcpttUri, MediaType mediaType, boolean isEmergency) {
        this.callAddress = displayName;
        isConference = true;
        if (mcpttUri != null) {
            contactId = mcpttUri.replace("_vid", "");
        }
        call = makeCall(displayName, mediaType, true, getGroupCustomHeaders(mcpttUri),
                null, isEmergency);
        if (call == null) {
            return null;
        }
        call.setConference(true);
        isPttManagement = true;
        // settingsModel is dereferenced here, so this relies on the sticky settings event having
        // been delivered.
        if (settingsModel.isReportStatistics()) {
            StatisticsReporter.reportCall(call);
        }
        return call;
    }

    public boolean stopReceiver(MediaType mediaType) {
        return sipService.stopReceiver(this.call.getCallId(), mediaType);
    }

    public boolean startReceiver(MediaType mediaType) {
        return sipService.startReceiver(this.call.getCallId(), mediaType);
    }

    /**
     * transmitterActive is cleared first so the next RTP DTMF restarts the transmitter even if the
     * stop call fails.
     */
    public boolean stopTransmitter(MediaType mediaType) {
        transmitterActive = false;
        return sipService.stopTransmitter(this.call.getCallId(), mediaType);
    }

    public boolean acceptCall() {
        return acceptCall(call.getMediaType(), false);
    }

    /**
     * Answers only a call still in Incoming state, otherwise returns false. Headers carry our
     * priority (emergency priority if requested), display name and, when known, the X-WB-Call-ID
     * value.
     */
    public boolean acceptCall(MediaType mediaType, boolean isEmergency) {
        if (call.getCallState() != CallState.Incoming) {
            return false;
        }
        CallExtensionsMap headers = new CallExtensionsMap();

        if (!isEmergency)
            headers.put("X-Priority", String.valueOf(accountSettings.getPriority()));
        else
            headers.put("X-Priority", String.valueOf(settingsModel.getEmergencyCallPriority()));

        headers.put("X-DisplayName", String.valueOf(accountSettings.getDisplayName()));

        if (!TextUtils.isEmpty(wbCallId)) {
            headers.put("X-WB-Call-ID", wbCallId);
        }

        // An INVITE carrying X-Ptt-Request asks for the floor at once; "ptv" in any case means a
        // video request, anything else an audio one.
        String initialPttRequest = call.getHeaderExtensions().get("X-Ptt-Request");
        if (initialPttRequest != null) {
            PttMessage pttRequest = PttMessage.PTT_Request;
            if (TextUtils.equals(initialPttRequest.toLowerCase(), "ptv")) {
                pttRequest = PttMessage.PTV_Request;
            }
            isInitialPttAccepted = listener.onPttRequest(CallHandler.this, pttRequest,
                    contactPriority, firstActivityInSession, isCurrentSessionMuted);
            Logger.debug(LOG_TAG, String.format("acceptCall(): call from %s initial request for %s, %s",
                    contactId,
                    call.getHeaderExtensions().get("X-Ptt-Request"), isInitialPttAccepted ? "accepted" : "rejected"));

            // The listener's decision goes back to the caller as "true" or "false" in
            // X-Ptt-Response.
            headers.put("X-Ptt-Response", String.valueOf(isInitialPttAccepted));

            // When the request is not granted, the caller is announced as active speaker, the
            // no-activity timer is stopped, and the keep-alive watch is started to detect when
            // that speaker goes quiet.
            if (!isInitialPttAccepted) {
                fireActiveSpeakerNotification(mediaType, true, contactId, null);
                stopNoActivityDisconnectionTimer();
                startWatchPttKeepAliveTimer();
            } else {
                firstActivityInSession = false;
            }
        }

        // Answering a video call with Audio downgrades the local media type, but only after
        // answerCall succeeds.
        boolean withoutVideo = mediaType == MediaType.Audio;
        if (sipService.answerCall(call.getCallId(),
                withoutVideo,
                headers)) {
            if (withoutVideo && call.getMediaType() == MediaType.Video) {
                call.setMediaType(MediaType.Audio);
            }
            return true;
        }
        return false;
    }

    public boolean rejectCall() {
        return rejectCall(false);
    }

    /**
     * Rejects only while Incoming. If the INVITE asked for the floor, X-Ptt-Response carries
     * isInitialPttAccepted, which is false unless acceptCall already ran.
     */
    public boolean rejectCall(boolean isBusy) {
        if (call.getCallState() != CallState.Incoming) {
            return false;
        }

        CallExtensionsMap headers = new CallExtensionsMap();
        if (!TextUtils.isEmpty(wbCallId)) {
            headers.put("X-WB-Call-ID", wbCallId);
        }
        if (!TextUtils.isEmpty(call.getHeaderExtensions().get("X-Ptt-Request"))) {
            headers.put("X-Ptt-Response", String.valueOf(isInitialPttAccepted));
        }

        return sipService.rejectCall(call.getCallId(), headers, isBusy);
    }


    /**
     * Marks the call Dropping under the same monitor closeOutgoingMedia uses, so a concurrent
     * media close sees it is no longer Connected, then sends the hang-up.
     */
    public boolean endCall() {
        synchronized (this) {
            if (call.getCallState() != CallState.Disconnected) {
                call.setCallState(CallState.Dropping);
            }
        }
        return endCall(call);
    }

    public MediaType getMediaType() {
        return isVideoMode || call.getMediaType() == MediaType.Video ? MediaType.Video : MediaType.Audio;
    }

    public boolean openPtt(boolean video) {
        return openPtt(video, false);
    }

    /**
     * Requests the floor; true means a request was sent or one is already pending or active, not
     * that it was granted. Before Connected, a press is stored as early PTT: state Pending,
     * Pending event fired, false returned; onCallStateChanged completes it.
     */
    public boolean openPtt(boolean video, boolean force) {
        Logger.debug(LOG_TAG, String.format("openPtt to %s callId %s isVideoMode %s", contactId,
                call.getCallId(), video));

        synchronized (pttSync) {
            if (call.getCallState() != CallState.Connected) {
                if (call.getCallState() != CallState.Dropping && call.getCallState() != CallState.Disconnected) {
                    call.setPttState(PttState.Pending);
                    cancelSendDTMFDelayed();
                    cancelCloseOutgoingMediaDelayed();
                    fireCallPttStateChangedEvent(video ? MediaType.Video : MediaType.Audio, PttState.Pending, false);
                    this.isVideoMode = video;
                    this.isEarlyPtt = true;
                    isOpenPtt = true;
                    Logger.debug(LOG_TAG, "openPtt - early PTT waiting for call establishment");
                } else {
                    Logger.debug(LOG_TAG, "openPtt - invalid call state " + (
                            call.getCallState() != null ? call.getCallState().name() : ""));
                }
                return false;
            }
        }

        // Hysteresis: a press within 200 ms of the last closePtt is ignored and None is reported.
        // For example, a close at t=1000 and an open at t=1150 give 150 < 200, so nothing is sent.
        if (System.currentTimeMillis() - lastPttCloseTime < 200) {
            Logger.debug(LOG_TAG, "openPtt - ignoring because too fast (hysteresis)");
            fireCallPttStateChangedEvent(call.getMediaType(), PttState.None, false);
            return false;
        }
        isOpenPtt = false;
        this.isVideoMode = video;

        // Without PTT management no floor exchange takes place; media is opened directly and the
        // idle timer stopped.
        if (!isPttManagement) {
            Logger.debug(LOG_TAG, "openPtt - call is not PTT managed, opening media");
            isEarlyPtt = false;
            boolean result = openMedia(false, video);
            stopNoActivityDisconnectionTimer();
            return result;
        }

        // A pending release digit or delayed media close from an earlier closePtt would undo this
        // new request, so both are cancelled first.
        cancelSendDTMFDelayed();
        cancelCloseOutgoingMediaDelayed();

        if (!isEarlyPtt && call.getPttState() == PttState.Pending && !force) {
            Logger.debug(LOG_TAG, "openPTT ptt is already pending");
            return true;
        }

        if (call.getPttState() == PttState.Active) {
            Logger.debug(LOG_TAG, "openPTT ptt is already active");
            return true;
        }

        // Stats
        pttOpenRequestTime = System.currentTimeMillis();

        // Cancels a scheduled stop of the audio transmitter left by an earlier DTMF, so the
        // request digits are not cut off.
        synchronized (pttSync) {
            cancelStopTransmitterDelayed();
        }
        call.setPttState(PttState.Pending);
        isEarlyPtt = false;

        PttMessage pttMessage;
        if (video) {
            pttMessage = PttMessage.PTV_Request;
        } else {
            pttMessage = PttMessage.PTT_Request;
        }

        // Chooses by the configured PTT type from settings: RTP DTMF is resent every 150 ms until
        // the state leaves Pending, while the SIP INFO request is sent once. sendDTMF itself
        // transmits by the handler's pttType.
        if (settingsModel.getPttType() == PttType.DTMF) {

            startDtmfRetransmissionTimer(pttMessage);
        } else {
            sendDTMF(call.getCallId(), pttMessage);
        }

        // If no answer arrives within the session timeout, onDtmfTimeout closes PTT and reports
        // Error; handlePTT cancels this when a reply arrives.
        startDtmfTimeout();

        fireCallPttStateChangedEvent(call.getMediaType(), PttState.Pending, false);

        stopNoActivityDisconnectionTimer();
        return true;
    }

    /**
     * Releases the floor when we hold it; otherwise only sends an OFF, Busy or Interrupted digit
     * and closes outgoing media.
     */
    public void closeAllMedia(CloseReason reason) {
        if (getCall().getPttState() == PttState.Active) {
            closePtt(reason);
        } else {
            closeMedia(reason);
        }
    }

    public boolean closePtt() {
        return closePtt(CloseReason.Normal);
    }

    /**
     * Releases the floor. State changes happen under pttSync; signaling then depends on call
     * state, PTT management and the prior PTT state. Returns false when there was nothing to
     * release or media could not be closed.
     */
    public boolean closePtt(CloseReason reason) {
        PttMessage pttMessage;
        PttState eventState;
        PttState oldPttState;

        synchronized (pttSync) {
            // Nothing to release, but the microphone is muted anyway so audio cannot leak.
            if (call.getPttState() == PttState.None) {
                sipService.muteMicForCall(call.getCallId(), true);
                return false;
            }

            stopDtmfRetransmissionTimer();

            // Busy and Interrupted are sent to the remote as such; Idle and Normal both send OFF
            // and differ only in the state reported later.
            switch (reason) {
                case Busy:
                    pttMessage = PttMessage.Busy;
                    eventState = PttState.Busy;
                    break;
                case Interrupted:
                    pttMessage = PttMessage.Interrupted;
                    eventState = PttState.Interrupted;
                    break;
                case Idle:
                    pttMessage = PttMessage.OFF;
                    eventState = PttState.Idle;
                    break;
                default:
                    pttMessage = PttMessage.OFF;
                    eventState = PttState.None;
                    break;
            }

            // Stats
            this.lastPttCloseTime = System.currentTimeMillis();
            isEarlyPtt = false;
            isOpenPtt = false;

            oldPttState = call.getPttState();
            prevPttState = oldPttState;

            call.setPttState(PttState.None);
        }

        // If the call is not connected (for example still ringing after an early press), releasing
        // PTT means abandoning the call; the event is fired only when the user had an active or
        // pending press.
        if (call.getCallState() != CallState.Connected) {
            sipService.muteMicForCall(call.getCallId(), true);
            endCall();
            if (oldPttState == PttState.Active || oldPttState == PttState.Pending) {
                fireCallPttStateChangedEvent(call.getMediaType(), eventState, true);
            }
            return false;
        }

        // Abnormal closes start the idle countdown right away, since no one is expected to talk.
        if (reason != CloseReason.Normal) {
            setNoActivityDisconnectionTimer();
        }

        // Without PTT management, video calls close after the 500 ms delay and audio closes
        // immediately; the return value tells whether there was any PTT to close.
        if (!isPttManagement) {
            Log.d(LOG_TAG, String.format("ClosePTT() - Call %s no ptt management, just close the media", call.getCallId()));
            if (call.getMediaType() == MediaType.Video) {
                closeOutgoingMediaDelayed(eventState);
            } else {
                if (!closeOutgoingMedia()) {
                    return false;
                }
            }
            return oldPttState != PttState.None && oldPttState != PttState.Error;
        }

        // A Normal close from a state other than Pending, Active or Locked (for example Busy or
        // Error) needs no release digit; media is still closed after a delay.
        if (reason == CloseReason.Normal && oldPttState != PttState.Pending && oldPttState != PttState.Active && oldPttState != PttState.Locked) {
            Log.d(LOG_TAG, String.format("ClosePTT() - Call %s no need to close really, close media just in case", call.getCallId()));
            closeOutgoingMediaDelayed(eventState);
            return false;
        }

        stopDtmfTimeout();

        Log.d(LOG_TAG, String.format("ClosePTT() - Call %s sending %s DTMF to remote", call.getCallId(), pttMessage));
        // The release digit goes out after 250 ms and media closes after 500 ms, so the digit is
        // sent while the transmitter is still running.
        sendDTMFDelayed(call.getCallId(), pttMessage);

        closeOutgoingMediaDelayed(eventState);
        return true;
    }

    /**
     * Used when we do not hold the floor: stops retransmission, mutes microphone and call, sends
     * the digit at once, and returns whether the send succeeded. Idle here falls into the default
     * OFF/None case.
     */
    private boolean closeMedia(CloseReason reason) {
        stopDtmfRetransmissionTimer();

        sipService.muteMicForCall(call.getCallId(), true);
        sipService.muteCall(call.getCallId(), true);

        PttMessage pttMessage;
        PttState eventState;
        switch (reason) {
            case Busy:
                pttMessage = PttMessage.Busy;
                eventState = PttState.Busy;
                break;
            case Interrupted:
                pttMessage = PttMessage.Interrupted;
                eventState = PttState.Interrupted;
                break;
            default:
                pttMessage = PttMessage.OFF;
                eventState = PttState.None;
                break;
        }

        if (reason != CloseReason.Normal) {
            setNoActivityDisconnectionTimer();
        }

        stopDtmfTimeout();

        Log.d(LOG_TAG, String.format("closeMedia() - Call %s sending %s DTMF to remote", call.getCallId(), pttMessage));
        boolean isAllDtmfSend = sendDTMF(call.getCallId(), pttMessage);

        closeOutgoingMediaDelayed(eventState);
        return isAllDtmfSend;
    }


    /**
     * Toggles between Active and Locked; other states are left alone. A call that is not connected
     * is reset to None and None is reported.
     */
    public void lockedPtt(boolean locked) {

        if (call.getCallState() != CallState.Connected) {
            call.setPttState(PttState.None);
            fireCallPttStateChangedEvent(call.getMediaType(), PttState.None, false);
            return;
        }

        if (locked && call.getPttState() == PttState.Active) {
            call.setPttState(PttState.Locked);
            fireCallPttStateChangedEvent(call.getMediaType(), PttState.Locked, false);
        } else if (!locked && call.getPttState() == PttState.Locked) {
            call.setPttState(PttState.Active);
            fireCallPttStateChangedEvent(call.getMediaType(), PttState.Active, false);
        }
    }

    public boolean switchCamera(boolean useDefaultCamera, int cameraIndex) {
        if (call.getCallState() != CallState.Connected) {
            return false;
        }

        return sipService.switchCamera(call.getCallId(), useDefaultCamera, cameraIndex);
    }

    public boolean setSpeaker(boolean enablePhoneSpeaker) {
        if (call.getCallState() != CallState.Connected) {
            return false;
        }

        return sipService.setSpeaker(call.getCallId(), enablePhoneSpeaker);
    }

    /**
     * The session mute is remembered even when the call is not connected. Muting always goes
     * through; unmuting only happens when the contact is not muted. For example, with the contact
     * muted, muteCurrentSession(false) sends nothing and returns false.
     */
    public boolean muteCurrentSession(boolean muted) {

        isCurrentSessionMuted = muted;

        if (call.getCallState() != CallState.Connected) {
            Logger.debug(LOG_TAG, String.format("muteCurrentSession(%s) %s callId %s, call is not connected, state: %s",
                    muted, contactId, call.getCallId(), call.getCallState()));
            return false;
        }

        boolean result = false;
        if (muted || !isContactMuted && !muted) {
            result = sipService.muteCall(call.getCallId(), muted);
            if (result) {
                call.setMute(muted);
            }
        }

        Logger.debug(LOG_TAG, String.format("muteCurrentSession(%s) %S callId %s, result: %s",
                muted, contactId, call.getCallId(), result));
        return result;
    }


    /**
     * Contact-level mute set by muteCall; onCallStateChanged reapplies it once the call connects.
     */
    private boolean isContactMuted;


    /**
     * Session mute takes precedence: while it is set, or before Connected, the contact mute is
     * only recorded and false is returned.
     */
    public boolean muteCall(boolean contactMuted) {

        isContactMuted = contactMuted;

        if (call.getCallState() != CallState.Connected || isCurrentSessionMuted) {
            Logger.debug(LOG_TAG, String.format("muteCall(%s) %s callId %s, call is not connected, state: %s",
                    contactMuted, contactId, call.getCallId(), call.getCallState()));
            return false;
        }

        boolean result = sipService.muteCall(call.getCallId(), contactMuted);
        if (result) {
            call.setMute(contactMuted);
        }
        Logger.debug(LOG_TAG, String.format("muteCall(%s) %S callId %s, result: %s",
                contactMuted, contactId, call.getCallId(), result));
        return result;
    }

    public String getContactId() {
        return contactId;
    }

    public Call getCall() {
        return call;
    }

    public MediaChannelState getAudioRxChannelState() {
        return sipService.getAudioRxChannelState(call.getCallId());
    }

    public Date getLastRxTime() {
        return lastRxTime;
    }

    public boolean getIsConference() {
        return isConference;
    }

    public boolean getIncomingVideoIsActive() {
        return incomingVideoIsActive;
    }

    public void finish() {
        finish(CloseReason.Normal);

    }

    /**
     * Tears the handler down: stops all timers, rejects a still-incoming call or else reports
     * Error for an unfinished early press, releases PTT and hangs up. It then leaves both event
     * buses and drops pending callbacks.
     */
    public void finish(CloseReason reason) {
        stopPttKeepAliveTimer();
        stopWatchPttKeepAliveTimer();
        cancelSendDTMFDelayed();
        cancelCloseOutgoingMediaDelayed();

        Logger.warn(LOG_TAG, "finish call state " + call.getCallState());

        // If we are currently in incoming state --> reject the call
        if (call.getCallState() == CallState.Incoming) {
            // An incoming call that was never answered is rejected instead of ended.
            rejectCall();
        } else {

            if (isOpenPtt) {
                // The press counts as active for the event only if the state is Busy or Active.
                boolean isActive = call != null && (call.getPttState() == PttState.Busy ||
                        call.getPttState() == PttState.Active);
                fireCallPttStateChangedEvent(call.getMediaType(), PttState.Error, isActive);
            }

            closePtt();
            endCall();
        }

        SdkEventBusProvider.unregisterAll(this);
        noActiveSpeakerNotificationHandler.removeCallbacks(fireNoActiveSpeakerNotificationRunnable);
        noActivityDisconnectionHandler.removeCallbacks(noActivityDisconnectionRunnable);
        handler.removeCallbacks(dtmfTask);

        lastActiveSpeaker = "";

        isInitialPttAccepted = false;
    }

    public void setWatchForNoActivity(boolean isWatch){
        isWatchForNoActivity = isWatch;
    }


    public boolean getIsEmergencyCall() {
        return isEmergencyCall;
    }

    /**
     * Emergency priority replaces contactPriority; cancelEmergencyCall only clears the flag and
     * leaves the priority as it is.
     */
    public void setEmergencyCall() {
        isEmergencyCall = true;
        contactPriority = settingsModel.getEmergencyCallPriority();
    }

    public void cancelEmergencyCall() {
        isEmergencyCall = false;
    }

    public boolean hasActiveSpeaker() {
        return !TextUtils.isEmpty(lastActiveSpeaker);
    }

    public String getLastActiveSpeaker() {
        return lastActiveSpeaker;
    }

    public String getLastActiveSpeakerName() {
        return lastActiveSpeakerName;
    }

    public int getContactPriority() {
        return contactPriority;
    }

    private Call makeCall(String contactId, MediaType mediaType, boolean isConference, boolean isEmergency) {
        return makeCall(contactId, mediaType, isConference, null, null, isEmergency);
    }

    /**
     * Returns null before account settings have arrived or when the target is our own user name.
     * Otherwise it builds priority, emergency and early-PTT headers and places the call.
     */
    private Call makeCall(String contactId, MediaType mediaType, boolean isConference,
                          CallExtensionsMap customHeaders, CallExtensionsMap optionalHeaders, boolean isEmergency) {

        if (accountSettings == null) {
            return null;
        }

        if (contactId.equals(accountSettings.getUserName())) {
            return null;
        }

        if (customHeaders == null) {
            customHeaders = new CallExtensionsMap();
        }

        // Emergency calls send the configured emergency priority plus X-Call-Mode: emergency, the
        // header getEmergencyHeader looks for on the receiving side.
        if (!isEmergency) {
            customHeaders.put("X-Priority", String.valueOf(accountSettings.getPriority()));
        } else {
            customHeaders.put("X-Priority", String.valueOf(settingsModel.getEmergencyCallPriority()));
            customHeaders.put("X-Call-Mode", "emergency");
            isEmergencyCall = true;
        }

        establishCallRequestTime = System.currentTimeMillis();

        // An early press asks for the floor inside the INVITE: "PTV" for video, "PTT" for audio.
        if (isOpenPtt) {
            earlyPttRequestTime = establishCallRequestTime;
            isInitialPttRequested = true;
            customHeaders.put("X-Ptt-Request", mediaType == MediaType.Video ? "PTV" : "PTT");
        }

        Call call = null;
        // Inviting and Pending are set under pttSync so event handlers taking the same lock do not
        // see the new call with stale state.
        synchronized (pttSync) {
            if ((call = sipService.call(contactId, mediaType, isConference, customHeaders, optionalHeaders)) == null) {
                return null;
            }
            call.setCallState(CallState.Inviting);

            if (isOpenPtt) {
                call.setPttState(PttState.Pending);
            }
        }

        // The call starts with the microphone muted; it is only unmuted when openMedia actually
        // gets the floor.
        sipService.muteMicForCall(call.getCallId(), true);

        call.setStartTime(new Date());

        isVideoMode = mediaType == MediaType.Video;

        if (settingsModel.isReportStatistics()) {
            StatisticsReporter.reportCall(call);
        }

        // Make sure we don't get stuck in starting the call
        long noActivityTimeout = 12000;
        setNoActivityDisconnectionTimer(noActivityTimeout);

        return call;
    }

    /**
     * Cancels pending delayed DTMF and media close, then asks sipService to hang up. An already
     * Disconnected call returns true without signaling; a null call or a missing call id returns
     * false.
     */
    private boolean endCall(Call call) {
        cancelSendDTMFDelayed();
        cancelCloseOutgoingMediaDelayed();
        if (call == null) {
            return false;
        }
        if (call.getCallState() == CallState.Disconnected) {
            return true;
        }
        if (call.getCallId() == null) {
            return false;
        }

        // The remote video surface is detached before hang-up on video calls.
        if (call.getMediaType() == MediaType.Video) {
            sipService.disconnectRemoteSurface(call.getCallId());
        }

        CallExtensionsMap headers = null;
        if (!TextUtils.isEmpty(wbCallId)) {
            headers = new CallExtensionsMap();
            headers.put("X-WB-Call-ID", wbCallId);
        }
        return sipService.endCall(call.getCallId(), headers);
    }

    /**
     * Starts transmitting after the floor is granted: video first when needed, then audio, then
     * unmutes the microphone. It reports Active or Locked on success and Error on failure.
     */
    private boolean openMedia(boolean locked, boolean videoMode) {
        if (call.getCallState() != CallState.Connected) {
            return false;
        }

        boolean result = true;
        PttState pttState = PttState.Error;

        synchronized (pttSync) {
            // Video is only transmitted on a video call when a video press was requested or the
            // call is a conference.
            if (call.getMediaType() == MediaType.Video && (videoMode || call.isConference())) {
                result = sipService.startTransmitter(call.getCallId(), MediaType.Video);
            }

            if (result) {
                result = sipService.startTransmitter(call.getCallId(), MediaType.Audio);
                // If audio fails, video is stopped so no half-open transmission is left.
                if (!result) {
                    stopTransmitter(MediaType.Video);
                }
            }
            transmitterActive = result;

            if (result) {
                sipService.muteMicForCall(call.getCallId(), false);

                // A Locked state survives reopening, so a lock set while the request was pending
                // is kept.
                if (locked || call.getPttState() == PttState.Locked) {
                    call.setPttState(PttState.Locked);
                    pttState = PttState.Locked;
                } else {
                    if (call.getPttState() == PttState.Locked) {
                        pttState = PttState.Locked;
                    } else {
                        call.setPttState(PttState.Active);
                        pttState = PttState.Active;
                    }
                }

                // PTT keep alive is only sent on point to point calls
                if (!call.isConference()) {
                    startPttKeepAliveTimer();
                }
            }
        }

        boolean activeAction = pttState != PttState.Error;
        fireCallPttStateChangedEvent(videoMode ? MediaType.Video : MediaType.Audio, pttState, activeAction);

        if (isPttManagement && settingsModel.isReportStatistics()) {
            StatisticsReporter.reportPtt(call, pttState);
        }
        return result;
    }

    /**
     * Sends the request digit at once and then every 150 ms on the timer thread, stopping when the
     * state is no longer Pending. For example, a Granted arriving at 400 ms gives sends at 0, 150
     * and 300 ms; the 450 ms run sees Active and stops.
     */
    private void startDtmfRetransmissionTimer(PttMessage pttMessage) {
        Logger.debug(LOG_TAG, "startDtmfRetransmissionTimer()");

        // Any previous retransmission loop is removed so only one loop runs.
        if(dtmfRunnable != null) timerHandler.removeCallbacks(dtmfRunnable);

        dtmfRunnable = () -> {
            synchronized (pttSync) {
                if (call.getPttState() != PttState.Pending) {
                    Logger.debug(LOG_TAG, "startDtmfRetransmissionTimer ignoring, " +
                            "ptt state is " + call.getPttState().name());
                    return;
                }
            }
            sendDTMF(call.getCallId(), pttMessage);
            timerHandler.postDelayed(dtmfRunnable, 150);
        };

        timerHandler.postDelayed(dtmfRunnable, 0);
    }

    private void stopDtmfRetransmissionTimer() {
        if(dtmfRunnable == null) return;

        Logger.debug(LOG_TAG, "stopDtmfRetransmissionTimer()");
        if(dtmfRunnable != null) timerHandler.removeCallbacks(dtmfRunnable);
        dtmfRunnable = null;
    }

    /**
     * While Active, sends a KeepAlive digit at once and then every 5000 ms for SIP INFO or 3000 ms
     * for DTMF, so the remote's watch sees we are still talking.
     */
    private void startPttKeepAliveTimer() {
        Logger.debug(LOG_TAG, "startPttKeepAliveTimer()");

        if(pttKeepAliveRunnable != null) timerHandler.removeCallbacks(pttKeepAliveRunnable);

        pttKeepAliveRunnable = () -> {
            synchronized (pttSync) {
                if (call.getPttState() != PttState.Active) {
                    return;
                }
            }
            sendDTMF(call.getCallId(), PttMessage.KeepAlive);
            long interval = pttType == PttType.SIP_INFO ? 5000 : 3000;
            timerHandler.postDelayed(pttKeepAliveRunnable, interval);
        };

        timerHandler.postDelayed(pttKeepAliveRunnable, 0);
    }

    private void stopPttKeepAliveTimer() {
        if (pttKeepAliveRunnable == null) return;

        Logger.debug(LOG_TAG, "stopPttKeepAliveTimer()");
        if(pttKeepAliveRunnable != null) timerHandler.removeCallbacks(pttKeepAliveRunnable);
        pttKeepAliveRunnable = null;
    }

    /**
     * Watches the remote's keep-alives while it holds the floor; KeepAlive digits refresh
     * lastPttKeepAlive. Checks run every 3000 ms for DTMF and 5000 ms otherwise; more than 10500
     * ms without one ends the remote's turn.
     */
    private void startWatchPttKeepAliveTimer() {
        Logger.debug(LOG_TAG, "startWatchPttKeepAliveTimer()");

        if(watchPttKeepAliveRunnable != null) timerHandler.removeCallbacks(watchPttKeepAliveRunnable);

        watchPttKeepAliveRunnable = () -> {
            synchronized (pttSync) {
                if (lastPttKeepAlive == null) {
                    return;
                }

                Date timeout = new Date();
                if (timeout.getTime() - lastPttKeepAlive.getTime() > 10500) {
                    // For SIP INFO the interval between two next is 5000ms, so we miss one from time to
                    // time thus we don't start session timer for 2 intervals, just to be safe ...
                    long totalMs = TimeUnit.SECONDS.toMillis(settingsModel.getSessionTimeout());
                    // The idle timer gets the remainder of the session timeout so total silence
                    // matches it; with a 30 s timeout, 30000 - 10500 = 19500 ms. A timeout under
                    // 10.5 s gives a negative delay, which Handler runs as soon as possible.
                    long timerMs = totalMs - 10500;
                    Logger.debug(LOG_TAG, "WatchPttKeepAliveTimer - PTT keep alive timeout, setting no activity timer to " + timerMs);

                    fireActiveSpeakerNotification(MediaType.None, false, "", null);
                    stopWatchPttKeepAliveTimer();
                    setNoActivityDisconnectionTimer(timerMs);
                }
            }

            long interval = pttType == PttType.DTMF ? 3000 : 5000;
            timerHandler.postDelayed(watchPttKeepAliveRunnable, interval);
        };

        // Starting the watch counts as a fresh keep-alive, so the first check never times out at
        // once.
        lastPttKeepAlive = new Date();
        timerHandler.postDelayed(watchPttKeepAliveRunnable, 0);
    }

    private void stopWatchPttKeepAliveTimer() {

        if(watchPttKeepAliveRunnable == null) return;

        Logger.debug(LOG_TAG, "stopPttKeepAliveTimer()");
        if(watchPttKeepAliveRunnable != null) timerHandler.removeCallbacks(watchPttKeepAliveRunnable);
        watchPttKeepAliveRunnable = null;
    }

    /**
     * Posts a CallTransmissionChangeEvent for a remote speaker. Video is marked active only when
     * the speaker is active on video, the speaker id is stripped down by stripUri, and the first
     * active transmission of the session carries the first-activity flag.
     */
    private void fireActiveSpeakerNotification(MediaType mediaType, boolean active, String activeSpeakerId
            , String userName) {
        if (active && mediaType == MediaType.Video) {
            incomingVideoIsActive = true;
        } else {
            incomingVideoIsActive = false;
        }

        TransmissionType transmission = TransmissionType.None;
        if (active) {
            transmission = mediaType == MediaType.Video ? TransmissionType.Video : TransmissionType.Audio;
        }

        activeSpeakerId = SipAddressUtils.stripUri(activeSpeakerId, true, true);

        boolean isFirstActivity = false;

        if (firstActivityInSession && active && TransmissionType.isActive(transmission)) {
            firstActivityInSession = false;
            isFirstActivity = true;
        }

          SdkEventBusProvider.get(EventBusType.SIP).post(new CallTransmissionChangeEvent(call, activeSpeakerId,
                  userName, contactPriority, true, transmission, isFirstActivity, isCurrentSessionMuted,
                  null));
    }

    private boolean closeOutgoingMedia() {
        return closeOutgoingMedia(PttState.None, false);
    }

    /**
     * Closes outgoing media after 500 ms, replacing any earlier pending close; a later openPtt can
     * cancel it. Error results are not reported because ignoreErrorStatus is true.
     */
    private void closeOutgoingMediaDelayed(PttState pttState) {
        if (closeOutgoingMediaDelayedRunnable != null) {
            handler.removeCallbacks(closeOutgoingMediaDelayedRunnable);
        }

        closeOutgoingMediaDelayedRunnable = () -> closeOutgoingMedia(pttState, true);

        handler.postDelayed(closeOutgoingMediaDelayedRunnable, 500);
    }

    /**
     * Used on incoming calls after connect: after 250 ms, media is closed only if no press has
     * gone Active or Pending in the meantime.
     */
    private void closeOutgoingMediaDelayedIfNotActiveOrPending() {
        if (closeOutgoingMediaDelayedRunnable != null) {
            handler.removeCallbacks(closeOutgoingMediaDelayedRunnable);
        }

        closeOutgoingMediaDelayedRunnable = () -> {
            synchronized (pttSync) {
                if (call.getPttState() != PttState.Active && call.getPttState() != PttState.Pending) {
                    closeOutgoingMedia(true);
                }
            }
        };

        handler.postDelayed(closeOutgoingMediaDelayedRunnable, 250);
    }

    private void cancelCloseOutgoingMediaDelayed() {
        if (closeOutgoingMediaDelayedRunnable != null) {
            handler.removeCallbacks(closeOutgoingMediaDelayedRunnable);
        }
    }

    private boolean closeOutgoingMedia(boolean ignoreErrorStatus) {
        return closeOutgoingMedia(PttState.None, ignoreErrorStatus);
    }

    /**
     * Stops sending: keep-alive off, microphone muted, video then audio transmitter stopped, with
     * audio only tried if stopping video succeeded. Returns false without changes unless the call
     * is Connected.
     */
    private boolean closeOutgoingMedia(PttState state, boolean ignoreErrorStatus) {
        stopPttKeepAliveTimer();

        synchronized (this) {
            if (call.getCallState() != CallState.Connected) {
                return false;
            }
        }

        boolean result;
        PttState newPttState = PttState.None;

        synchronized (pttSync) {
            sipService.muteMicForCall(call.getCallId(), true);

            if (call.getMediaType() == MediaType.Video) {
                Logger.debug(LOG_TAG, "closeOutgoingMedia() stopping video transmitter");
            }

            result = stopTransmitter(MediaType.Video);

            if (result) {
                Logger.debug(LOG_TAG, "closeOutgoingMedia() stopping audio transmitter");
                result = stopTransmitter(MediaType.Audio);
            }

            // Error is only reported when it was asked for and stopping failed; Busy and
            // Interrupted are passed through; anything else becomes None.
            if (!result && state == PttState.Error) {
                newPttState = PttState.Error;
            }

            if (state == PttState.Busy) {
                newPttState = PttState.Busy;
            } else if (state == PttState.Interrupted) {
                newPttState = PttState.Interrupted;
            }

            // With no one else talking, the idle countdown starts.
            if(TextUtils.isEmpty(lastActiveSpeaker)) {
                setNoActivityDisconnectionTimer();
            }
        }

        // An event is fired only when there was a PTT to close, or when the outcome is Error,
        // Busy, or Interrupted while the call still has a PTT state; an Error is skipped when
        // ignoreErrorStatus is set.
        if (prevPttState != PttState.None || newPttState == PttState.Error || newPttState == PttState.Busy ||
                (newPttState == PttState.Interrupted && call.getPttState() != PttState.None)) {

            if (!(newPttState == PttState.Error && ignoreErrorStatus)) {
                call.setPttState(newPttState);
                fireCallPttStateChangedEvent(call.getMediaType(), newPttState, true);
            }
        }

        if (isPttManagement && settingsModel.isReportStatistics()) {
            StatisticsReporter.reportPtt(call, newPttState);
        }

        return result;
    }

    /**
     * Applies a state change for this call. Returns true only for a Redirected call, which makes
     * onEvent stop the event from reaching other subscribers. On outgoing Connecting it reads the
     * callee's headers; on Connected it completes or closes PTT; on Disconnected it maps the
     * reason and calls finish.
     */
    private boolean onCallStateChanged(CallStateChangedEvent evt) {
        Logger.debug(LOG_TAG, String.format("onCallStateChanged() call Id %s state %s ", call.getCallId(), evt.getState()));
        if (call.getCallState() == CallState.Redirected) {
            return true;
        }
        this.call.setCallState(evt.getState());
        if (settingsModel.isReportStatistics()) {
            StatisticsReporter.reportCall(this.call);
        }
        if (evt.getCall().isOutGoing() &&
                evt.getState() == CallState.Connecting) {

            // The callee answers an in-INVITE floor request with X-Ptt-Response; only the exact
            // text "true" counts as accepted.
            containsPttResponseHeader = evt.getCall().getHeaderExtensions().containsKey("X-Ptt-Response");
            if (containsPttResponseHeader) {
                isInitialPttAccepted = TextUtils.equals(evt.getCall().getHeaderExtensions().get(
                        "X-Ptt-Response"), Boolean.TRUE.toString());
            }

            contactPriority = getPriorityHeader(evt.getCall());

            call.setClientVersion(evt.getCall().getClientVersion());
            call.setSupportTelephoneEvent(evt.getCall().getSupportTelephoneEvent());

            // When we know version of the other side, decide wether to use DTMF over RTP or SIP INFO
            // If the other side is the web app - use SIP INFO
            if (pttType == PttType.DTMF
                    && call.getClientVersion() != null && TextUtils.equals(call.getClientVersion().getAgent().toLowerCase(),
                    "webapp")) {
                pttType = PttType.SIP_INFO;
            }
        } else if (evt.getState() == CallState.Connected) {
            call.setStartTime(new Date());
            lastRxTime = new Date();

            synchronized (pttSync) {
                // No early press: outgoing calls close media at once because the INVITE was sent
                // muted; incoming calls wait 250 ms in case a press starts.
                if (!isOpenPtt) {

                    // For outgoing we already send Muted INVITE, force close here ...
                    if (call.isOutGoing()) {
                        closeOutgoingMedia(true);
                    } else {
                        // For incoming, wait to see whether some one else has PTT and if not, close ...
                        closeOutgoingMediaDelayedIfNotActiveOrPending();
                    }

                    // When we answered an incoming call and granted the caller the floor, the
                    // caller becomes the active speaker and its keep-alives are watched.
                    if (isInitialPttAccepted) {
                        if (!evt.getCall().isOutGoing()) {
                            startWatchPttKeepAliveTimer();
                            ActiveSpeakerNotification activeSpeakerNotification = new ActiveSpeakerNotification();
                            activeSpeakerNotification.activeSpeaker = contactId;
                            activeSpeakerNotification.mediaType = getMediaType();

                            handleActiveSpeakerChange(contactId, getMediaType(), null);
                        }
                    } else if (!TextUtils.isEmpty(lastActiveSpeaker)) {
                        setNoActivityDisconnectionTimer();
                    }
                } else {
                    // Early press: a granted in-INVITE request opens media directly, an explicit
                    // refusal reports Busy, and with no answer at all the request is sent now with
                    // force set.
                    if (isInitialPttAccepted) {
                        long time = System.currentTimeMillis();
                        Logger.info(LOG_TAG, String.format("Stats: %s openPTT time %s", contactId,
                                diffToString(earlyPttRequestTime, time)));
                        openMedia(false, isVideoMode);
                        stopNoActivityDisconnectionTimer();
                    } else if (isInitialPttRequested && containsPttResponseHeader) {
                        call.setPttState(PttState.Busy);
                        fireCallPttStateChangedEvent(call.getMediaType(), PttState.Busy, true);
                    } else {
                        openPtt(isVideoMode, true);
                    }
                }
            }

            // A contact mute set before connecting is applied now.
            if (isContactMuted) {
                muteCall(isContactMuted);
            }
        } else if (evt.getState() == CallState.Disconnected) {
            Logger.debug(LOG_TAG, "onCallStateChanged : ################ Disconnected ##################");
            cancelSendDTMFDelayed();
            cancelCloseOutgoingMediaDelayed();
            stopNoActivityDisconnectionTimer();

            CloseReason reason = CloseReason.Normal;

            // Reasons not listed here leave CloseReason.Normal.
            switch (evt.getCallStateReason()){
                case Idle:
                    reason = CloseReason.Idle;
                    break;
                case Declined:
                    reason = CloseReason.Busy;
                    break;
                case Unavailable:
                    reason = CloseReason.Unavailable;
                    break;
                case Temporarily_Unavailable:
                    reason = CloseReason.Temporarily_Unavailable;
                    break;
            }

            finish(reason);
        }
        return false;
    }

    /**
     * Runs when the remote never answers a floor request within the session timeout. closePtt
     * resets the state to None and sends OFF; Error is then set and reported without a
     * transmission event.
     */
    private void onDtmfTimeout() {
        Log.d(LOG_TAG, String.format("onDtmfTimeout() - Call %s closing PTT", call.getCallId()));

        closePtt();
        call.setPttState(PttState.Error);
        fireCallPttStateChangedEvent(call.getMediaType(), PttState.Error, false);
        setNoActivityDisconnectionTimer();
    }

    private CallExtensionsMap getGroupCustomHeaders(String mcpttUri) {
        CallExtensionsMap customHeaders = new CallExtensionsMap();
        customHeaders.put("X-MCPTT-URI", mcpttUri);
        return customHeaders;
    }

    private void stopNoActivityDisconnectionTimer() {
        Logger.debug(LOG_TAG, "stopNoActivityDisconnectionTimer()");
        noActivityDisconnectionHandler.removeCallbacks(noActivityDisconnectionRunnable);
    }

    private void startDtmfTimeout() {
        if(dtmfTask != null) handler.removeCallbacks(dtmfTask);

        dtmfTask = () -> onDtmfTimeout();
        handler.postDelayed(dtmfTask, TimeUnit.SECONDS.toMillis(settingsModel.getSessionTimeout()));
    }

    private void stopDtmfTimeout() {
        handler.removeCallbacks(dtmfTask);
        dtmfTask = null;
    }

    /**
     * Arms the idle disconnect for the session timeout from settings; the callee adds 2 s so the
     * caller times out first. With a 30 s timeout the caller waits 30000 ms and the callee 32000
     * ms.
     */
    private void setNoActivityDisconnectionTimer(){
        stopWatchPttKeepAliveTimer();
        int timeout = settingsModel.getSessionTimeout();

        // The side receiving the call waits 2 seconds longer than the caller
        if(call != null && !call.isOutGoing()) {
            timeout += 2;
        }

        setNoActivityDisconnectionTimer(TimeUnit.SECONDS.toMillis(timeout));
    }

    private void setNoActivityDisconnectionTimer(long time) {
        if(!isWatchForNoActivity){
            return;
        }
        Logger.debug(LOG_TAG, "setNoActivityDisconnectionTimer()");
        noActivityDisconnectionHandler.removeCallbacks(noActivityDisconnectionRunnable);
        noActivityDisconnectionHandler.postDelayed(noActivityDisconnectionRunnable, time);
    }

    /**
     * Stops the audio transmitter 200 ms after a DTMF was sent outside a press. The state check
     * only decides whether to log; the transmitter is stopped in each case.
     */
    private void stopTransmitterDelayed() {
        stopTransmitterDelayedRunnable = () -> {
            synchronized (pttSync) {
                if (call.getPttState() != PttState.Pending && call.getPttState() != PttState.Active) {
                    Logger.debug(LOG_TAG, "stopTransmitterDelayed() dtmf: stopping transmitter");
                }
                stopTransmitter(MediaType.Audio);
            }
        };

        handler.postDelayed(stopTransmitterDelayedRunnable, 200);
    }

    private void cancelStopTransmitterDelayed() {
        if (stopTransmitterDelayedRunnable != null) {
            handler.removeCallbacks(stopTransmitterDelayedRunnable);
        }
    }

    /**
     * After 200 ms, retries a stored early press; if that does not send a request, the idle
     * countdown starts so the call does not linger.
     */
    protected void openEarlyPttDelayed() {
        Runnable task = () -> {
            boolean timeout = true;

            synchronized (pttSync) {
                if (isOpenPtt) {
                    if (openPtt(isVideoMode)) {
                        timeout = false;
                    }
                }
            }

            if (timeout) {
                setNoActivityDisconnectionTimer();
            }
        };

        handler.postDelayed(task, 200);
    }

    /**
     * Formats a millisecond gap as seconds.millis, for example 1234 ms as "01.234".
     */
    private String diffToString(long start, long end) {
        long diff = end - start;
        return String.format("%02d.%03d", diff / 1000, diff % 1000);
    }

    private void fireCallPttStateChangedEvent(MediaType mediaType, PttState pttState, boolean isActive) {
        fireCallPttStateChangedEvent(mediaType, pttState, isActive, null);
    }

    /**
     * Always posts the PTT state event. When isActive is set it also posts a transmission event
     * for our side, with no speaker id or priority.
     */
    private void fireCallPttStateChangedEvent(MediaType mediaType, PttState pttState, boolean isActive,
                                              CallStateReason callStateReason) {

        Logger.debug(LOG_TAG, String.format("fireCallPttStateChangedEvent() - callId %s, contactId %s, " +
                "state %s, fireTransmissionChange %s", call.getCallId(), this.contactId, pttState, isActive));

        SdkEventBusProvider.get(EventBusType.SIP).post(new CallPttStateChangedEvent(this.contactId, pttState,
                isEmergencyCall, mediaType, callStateReason));

        // The flag is read before an Active state clears it, so the first Active event in a
        // session reports true.
        boolean firstActivityInBurst = firstActivityInSession;
        if (pttState == PttState.Active) {
            firstActivityInSession = false;
        }

        if (!isActive) {
            return;
        }

        TransmissionType transmission = TransmissionType.None;
        if (pttState == PttState.Active) {
            transmission = mediaType == MediaType.Video ? TransmissionType.Video : TransmissionType.Audio;
        } else if (pttState == PttState.Busy) {
            transmission = mediaType == MediaType.Video ? TransmissionType.BusyVideo : TransmissionType.BusyAudio;
        } else if (pttState == PttState.Interrupted) {
            transmission = mediaType == MediaType.Video ? TransmissionType.StoppedInterruptedVideo : TransmissionType.StoppedInterruptedAudio;
        } else if (pttState == PttState.Idle) {
            transmission = mediaType == MediaType.Video ? TransmissionType.IdleVideo : TransmissionType.IdleAudio;
        }
        // When the state maps to no transmission, the media type is passed separately so receivers
        // still know it.
        MediaType backUpMediaType = null;
        if(transmission == TransmissionType.None){
            backUpMediaType = mediaType;
        }
        SdkEventBusProvider.get(EventBusType.SIP).post(new CallTransmissionChangeEvent(call, null, null,
                0, false, transmission, firstActivityInBurst, isCurrentSessionMuted, backUpMediaType));
    }

    /**
     * Applies a remote speaker change, where a non-empty id means someone is talking. Someone else
     * talking in a conference while we are Pending or Active reports Interrupted without changing
     * our state. An empty id stops the keep-alive watch and arms the idle timer only if we are not
     * transmitting.
     */
    private void handleActiveSpeakerChange(String activeSpeaker, MediaType mediaType, String username) {
        boolean active = !TextUtils.isEmpty(activeSpeaker);

        synchronized (pttSync) {
            if (active) {
                stopNoActivityDisconnectionTimer();
                lastActiveSpeaker = activeSpeaker;

                if (!TextUtils.equals(activeSpeaker, accountSettings.getUserName())) {
                    if (isConference &&
                            (call.getPttState() == PttState.Pending || call.getPttState() == PttState.Active)) {
                        fireCallPttStateChangedEvent(call.getMediaType(), PttState.Interrupted, true);
                    }
                }
            } else {
                stopWatchPttKeepAliveTimer();
                if (call.getPttState() == PttState.Active || call.getPttState() == PttState.Pending) {
                } else {
                    // Not transmitting ourselves, so watch for no activity
                    setNoActivityDisconnectionTimer();
                }

                lastActiveSpeaker = "";
            }
        }

        // When no media type is given, the call's own media type is used.
        MediaType activeSpeakerMediaType = mediaType == null ? call.getMediaType() : mediaType;
        fireActiveSpeakerNotification(activeSpeakerMediaType, active, lastActiveSpeaker, username);
    }

    /**
     * Emergency mode is on only when X-Call-Mode is exactly "emergency" (case-sensitive); a
     * missing header means off.
     */
    private boolean getEmergencyHeader(){
        boolean isEmergency = false;
        if (!call.getHeaderExtensions().containsKey("X-Call-Mode"))
            return isEmergency;

        try {
            isEmergency = TextUtils.equals("emergency", call.getHeaderExtensions().get("X-Call-Mode"));
        } catch (Exception e) {
            Logger.debug(LOG_TAG, "failed to parse X-Call-Mode header, call-mode is set to false");
        }
        return isEmergency;
    }

    /**
     * X-Priority wins over X-Group-Priority; a missing or unparsable value gives 1. For example,
     * "5" gives 5 and "high" gives 1.
     */
    private int getPriorityHeader(Call callItem){
        int priority = 1;
        if (callItem.getHeaderExtensions().containsKey("X-Priority")) {
            try {
                priority = Integer.valueOf(callItem.getHeaderExtensions().get("X-Priority"));
            } catch (Exception e) {
                Logger.debug(LOG_TAG, "failed to parse X-Group-Priority header, priority is set to 1");
            }

        } else if (callItem.getHeaderExtensions().containsKey("X-Group-Priority")) {
            try {
                priority = Integer.valueOf(callItem.getHeaderExtensions().get("X-Group-Priority"));
            } catch (Exception e) {
                Logger.debug(LOG_TAG, "failed to parse X-Group-Priority header, priority is set to 1");
            }
        }

        return priority;
    }

    /**
     * Empty when the call has no header map; otherwise whatever the map holds for X-WB-Call-ID.
     */
    private String getWbCallId(Call call) {
        if (call.getHeaderExtensions() == null) {
            return "";
        }

        return call.getHeaderExtensions().get("X-WB-Call-ID");
    }

    /**
     * Applies a PTT message to our own floor state. Here incoming means a remote request or a
     * busy/interrupted notice, and false means an answer to our request. A state of None ignores
     * the message.
     */
    private void handlePTT(String callId, boolean incoming, PttMessage pttMessage, boolean accepted) {

        if (call == null || !call.sameCallId(callId)) {
            return;
        }
        Logger.debug(LOG_TAG, String.format("handlePTT: callId %s, %s, ptt %s, accepted %s ",
                callId, incoming ? "Incoming" : "Outgoing", pttMessage.toString(), accepted));

        // Any message reaching this point cancels the response timeout, even if it changes nothing
        // else.
        stopDtmfTimeout();

        synchronized (pttSync) {
            if (call.getPttState() == PttState.None) {
                return;
            }

            PttState newPttState = PttState.None;

            boolean busy = false;
            // Interrupted maps to Interrupted; Busy and Denied map to Busy; all other messages
            // leave None.
            switch (pttMessage) {
                case Interrupted:
                    busy = true;
                    newPttState = PttState.Interrupted;
                    break;
                case Busy:
                case Denied:
                    busy = true;
                    newPttState = PttState.Busy;
                    break;
                default:
                    break;
            }

            // A remote Busy or Interrupted while we are Active takes the floor from us: media is
            // closed with that state and the idle timer is armed.
            if (incoming) {
                if (call.getPttState() == PttState.Active && busy) {
                    closeOutgoingMedia(newPttState, false);
                    setNoActivityDisconnectionTimer();
                }
                return;
            }

            if (call.getPttState() != PttState.Pending) {
                return;
            }

            lastTransactionHandle = null;

            // Only Granted or OFF opens media; Denied and Busy close it and report Busy.
            if (pttMessage != PttMessage.Granted && pttMessage != PttMessage.OFF) {
                closeOutgoingMedia(newPttState, false);
            } else {
                // Stats
                long time = System.currentTimeMillis();
                Logger.info(LOG_TAG, String.format("Stats: %s openPTT time %s", contactId,
                        diffToString(pttOpenRequestTime, time)));
                if (earlyPttRequestTime > 0) {
                    Logger.info(LOG_TAG, String.format("Stats: %s total time: %s (includes delay " +
                            "before sending PTT)", contactId, diffToString(earlyPttRequestTime, time)));
                    earlyPttRequestTime = 0;
                }

                openMedia(false, isVideoMode);

                // In a conference a Granted floor clears any earlier remote speaker.
                if (isConference && pttMessage == PttMessage.Granted) {
                    handleActiveSpeakerChange("", isVideoMode ? MediaType.Video : MediaType.Audio, "");
                }
            }
        }
    }

    /**
     * Synchronized on the handler so digits from the timer thread and the main looper do not
     * interleave. RTP DTMF needs the audio transmitter running, so it is started if needed. SIP
     * INFO success means a non-empty transaction handle was returned.
     */
    private synchronized boolean sendDTMF(String callId, PttMessage pttMessage) {
        Logger.debug(LOG_TAG, "sendDTMF() callId " + callId + " dtmf : " + pttMessage);
        boolean result;
        if (pttType == PttType.DTMF) {
            if (transmitterActive || sipService.startTransmitter(callId, MediaType.Audio)) {
                transmitterActive = true;
                result = sipService.sendDTMF(callId, pttMessage.toDtmf());
                if (result) {
                    Logger.info(LOG_TAG, String.format("sendDTMF() sent rtp dtmf %s for call %s", pttMessage.toDtmf(), callId));
                    // Outside a press the transmitter was only started for this digit, so it is
                    // stopped 200 ms later.
                    if (call.getPttState() != PttState.Pending && call.getPttState() != PttState.Active) {
                        stopTransmitterDelayed();
                    }
                } else {
                    Logger.error(LOG_TAG, String.format("sendDTMF() failed to send dtmf %s for call %s", pttMessage.toDtmf(), callId));
                    stopTransmitter(MediaType.Audio);
                }
            } else {
                result = false;
                Logger.error(LOG_TAG, "sendDTMF() dtmf : failed to start transmitter for call " + callId);
            }
        } else {
            String dtmfTransactionHandle = sipService.sendInfoDTMF(callId, pttMessage.toDtmf());
            result = !TextUtils.isEmpty(dtmfTransactionHandle);
            if (result) {
                Logger.info(LOG_TAG, String.format("sendDTMF() sent info dtmf %s for call %s", pttMessage.toDtmf(), callId));
            } else {
                Logger.error(LOG_TAG, String.format("sendDTMF() failed to send dtmf %s for call %s", pttMessage.toDtmf(), callId));
            }
        }
        return result;
    }

    /**
     * Sends a digit after 250 ms, replacing any earlier delayed one; openPtt, endCall and finish
     * cancel it.
     */
    private void sendDTMFDelayed(String callId, PttMessage pttMessage) {
        Logger.debug(LOG_TAG, String.format("%s: sendDTMFDelayed - scheduling sendDTMF %s", contactId, pttMessage));

        if(sendDTMFDelayedRunnable != null) {
            handler.removeCallbacks(sendDTMFDelayedRunnable);
        }

        sendDTMFDelayedRunnable = () -> sendDTMF(callId, pttMessage);

        handler.postDelayed(sendDTMFDelayedRunnable, 250);
    }

    private void cancelSendDTMFDelayed() {
        if (sendDTMFDelayedRunnable != null) {
            handler.removeCallbacks(sendDTMFDelayedRunnable);
        }
    }

    /**
     * pttType follows the new settings on every change, replacing any value chosen from the remote
     * client's agent.
     */
    @Subscribe(sticky = true)
    public void onEvent(SettingsChangedEvent evt) {
        settingsModel = evt.getNewSettingsModel();
        pttType = settingsModel.getPttType();
    }

    @Subscribe(sticky = true)
    public void onEvent(AccountSettingsChangedEvent event) {
        accountSettings = event.getNewAccountSettings();
    }

    /**
     * Priority 10 runs this before default-priority subscribers, so Redirected events can be
     * cancelled before they reach them.
     */
    @Subscribe(priority = 10)
    public void onEvent(CallStateChangedEvent evt) {

        Logger.debug(LOG_TAG, String.format("CallStateChangedEvent contact %s, call %s, state %s", contactId, evt.getCall().getCallId(), evt.getState()));

        if (evt == null || evt.getCall() == null || call == null || call.getCallId() == null) {
            return;
        }

        boolean stopBroadcast = false;
        if (this.call.sameCallId(evt.getCall())) {
            this.call.setCallState(evt.getState());
            if (evt.getState() == CallState.Connected && establishCallRequestTime > 0) {
                Logger.info(LOG_TAG, String.format("Stats: %s call setup time %s", contactId,
                        diffToString(establishCallRequestTime, System.currentTimeMillis())));
                establishCallRequestTime = 0;
            }

            // Events whose duration is 0 get duration, start time and direction copied from the
            // tracked call before they travel on.
            if (evt.getCall().getDuration() == 0) {
                evt.getCall().setDuration(this.call.getDuration());
                evt.getCall().setStartTime(this.call.getStartTime());
                evt.getCall().setOutGoing(this.call.isOutGoing());
            }

            synchronized (pttSync) {
                // A call dropping while we are Pending or Active ends the press as Busy (group
                // call with reason "Temporarily Unavailable", or a Declined or Busy reason) or
                // otherwise as Error. Since the state has just been overwritten, isActive is true
                // exactly for Busy.
                if (evt.getState() == CallState.Disconnected || evt.getState() == CallState.Dropping) {
                    if (call.getPttState() == PttState.Active || call.getPttState() == PttState.Pending) {

                        PttState newPttState = PttState.Error;
                        if (TextUtils.equals(evt.getCall().getReason(), "Temporarily Unavailable") && isConference) {
                            newPttState = PttState.Busy; // On group call report it as Busy
                        } else if (evt.getCallStateReason() == CallStateReason.Declined ||
                                evt.getCallStateReason() == CallStateReason.Busy) {
                            newPttState = PttState.Busy;
                        }
                        call.setPttState(newPttState);

                        boolean isActive = newPttState == PttState.Busy || call.getPttState() == PttState.Active;
                        fireCallPttStateChangedEvent(call.getMediaType(), newPttState, isActive, evt.getCallStateReason());

                        isOpenPtt = false;
                    }
                }
            }

            evt.getCall().setRemoteDisplayName(this.call.getRemoteDisplayName());
            evt.getCall().setRemoteID(this.call.getRemoteID());

            stopBroadcast = onCallStateChanged(evt);
        }

        if (stopBroadcast) {
            SdkEventBusProvider.get(EventBusType.SIP).cancelEventDelivery(evt);
        }
    }

    /**
     * Re-applies the microphone mute on every media change: unmuted only while Active or Locked.
     * Video and VideoPaused both make the call a video call.
     */
    @Subscribe(priority = 10)
    public void onEvent(CallMediaStateChangedEvent evt) {
        if (call == null || !call.sameCallId(evt.getCall())) {
            return;
        }

        call.setMediaState(evt.getMediaState());

        if (evt.getMediaState() == null) {
            return;
        }

        boolean mute = call.getPttState() != PttState.Active && call.getPttState() != PttState.Locked;
        sipService.muteMicForCall(call.getCallId(), mute);

        if (call.getMediaState() == MediaState.Video || call.getMediaState() == MediaState.VideoPaused) {
            call.setMediaType(MediaType.Video);
        } else if (call.getMediaState() == MediaState.Audio) {
            call.setMediaType(MediaType.Audio);
        }
    }

    @Subscribe
    public void onEvent(CallRtcpEvent evt) {
        if (call == null || !call.sameCallId(evt.getCallId())) {
            return;
        }

        lastRxTime = new Date();
    }

    /**
     * Decodes a PTT digit from the remote. Requests go to the listener and are answered Granted or
     * Denied; answers stop our retransmission; every non-answer message updates the active
     * speaker. Without PTT management the event is cancelled for all other subscribers.
     */
    @Subscribe(priority = 10)
    public void onEvent(CallDtmfEvent evt) {
        if (call == null || !call.sameCallId(evt.CallId)) {
            return;
        }

        if (!isPttManagement) {
            SdkEventBusProvider.get(EventBusType.SIP).cancelEventDelivery(evt);
            return;
        }

        PttMessage pttMessage = PttMessage.fromValue(evt.Dtmf);
        Logger.debug(LOG_TAG, String.format("CallDtmfEvent: callId %s, %s (dtmf %s) ",
                evt.CallId, pttMessage.name(), evt.Dtmf));

        boolean isPttRequest = false;
        boolean isPttResponse = false;
        boolean isChannelBusy = false;
        MediaType mediaType = MediaType.None;
        switch (pttMessage) {
            case PTV_Request:
                mediaType = MediaType.Video;
                isPttRequest = true;
                isChannelBusy = false;
                break;
            case PTT_Request:
                mediaType = MediaType.Audio;
                isPttRequest = true;
                isChannelBusy = false;
                break;
            case Busy:
                isPttResponse = true;
                isChannelBusy = true;
                break;
            case Interrupted:
                Log.e("CALL PRIORITY BUGS","DTMF Interrupted");
                isPttResponse = false;
                isChannelBusy = true;
                break;
            case Granted:
            case Denied:
                isPttResponse = true;
                isChannelBusy = false;
                break;
            // KeepAlive only refreshes the watch timestamp and skips duplicate filtering.
            case KeepAlive:
                lastPttKeepAlive = new Date();
                return;
        }

        // Ignore retransmissions of the same message
        if (lastIncomingMessage == pttMessage) {
            long diff = System.currentTimeMillis() - lastIncomingMessageTime;
            if (diff <= 300) {
                Logger.debug(LOG_TAG, String.format("CallDtmfEvent: ignoring callId %s, %s (dtmf %s) - retransmission",
                        evt.CallId, pttMessage.name(), evt.Dtmf));
                return;
            }
        }
        lastIncomingMessageTime = System.currentTimeMillis();
        lastIncomingMessage = pttMessage;

        boolean accepted;
        // Only requests are put to the listener; a busy or interrupted notice counts as not
        // accepted.
        if (isPttRequest || isChannelBusy) {
            accepted = isPttRequest ?
                    listener.onPttRequest(CallHandler.this, pttMessage, contactPriority, firstActivityInSession, isCurrentSessionMuted) : false;

            synchronized (pttSync) {
                if (isPttRequest) {
                    cancelCloseOutgoingMediaDelayed();

                    PttMessage messageToSend = accepted ? PttMessage.Granted : PttMessage.Denied;
                    sendDTMF(call.getCallId(), messageToSend);
                }

                // Once we grant the floor, the remote's keep-alives are watched to detect when it
                // stops.
                if (accepted) {
                    startWatchPttKeepAliveTimer();
                }
            }
        } else {
            // Answers to our own request arrive here, so the retransmission loop stops.
            stopDtmfRetransmissionTimer();

            // On Denied, make sure the transmitter isn't left open
            if (pttMessage == PttMessage.Denied) {
                synchronized (pttSync) {
                    cancelStopTransmitterDelayed();
                    if (call.getPttState() != PttState.Pending && call.getPttState() != PttState.Active) {
                        stopTransmitter(MediaType.Audio);
                    }
                }
            }

            accepted = true;
        }

        // Requests and busy notices go to handlePTT as incoming, while answers go as replies to
        // our request.
        handlePTT(evt.CallId, isPttRequest || isChannelBusy, pttMessage, accepted);

        // A request makes the remote contact the active speaker, whether or not it was granted;
        // OFF and Interrupted clear the speaker.
        if (!isPttResponse) {
            String activeSpeaker = isPttRequest ? contactId : "";
            handleActiveSpeakerChange(activeSpeaker, mediaType, "");
        }
    }

    @Subscribe
    public void onEvent(CallIncomingActiveSpeakerNotificationEvent evt) {
        if (call == null || !call.sameCallId(evt.CallId)) {
            return;
        }

        if (evt.Notification == null) {
            return;
        }

        Logger.debug(LOG_TAG, "Got active speaker " + evt.Notification.activeSpeaker);

        handleActiveSpeakerChange(evt.Notification.activeSpeaker, evt.Notification.mediaType,
                evt.Notification.displayName);

    }

    /**
     * Only a text/plain INFO whose body equals the configured PTT-on string is kept, by recording
     * its transaction handle; other INFO messages are ignored.
     */
    @Subscribe
    public void onEvent(CallInfoEvent evt) {
        if (call == null || !call.sameCallId(evt.CallId)) {
            return;
        }

        Logger.debug(LOG_TAG, String.format("CallInfoEvent: callId %s, Handle %s, contentType %s, body %s",
                evt.CallId, evt.TransactionHandle, evt.ContentType, evt.Body));

        if (settingsModel == null) {
            return;
        }

        synchronized (pttSync) {

            if (!TextUtils.equals(evt.ContentType, "text/plain")) {
                return;
            }

            if (!TextUtils.equals(evt.Body, settingsModel.getPttOn())) {
                return;
            }

            lastTransactionHandle = evt.TransactionHandle;
        }
    }

    public boolean getIsCurrentSessionMute(){
        return isCurrentSessionMuted;
    }

    /**
     * TimerTask form of one keep-alive step: sends a single KeepAlive digit while Active and does
     * not reschedule itself.
     */
    private class PttKeepAliveTimer extends TimerTask {
        @Override
        public void run() {
            synchronized (pttSync) {
                if (call.getPttState() != PttState.Active) {
                    return;
                }
            }
            sendDTMF(call.getCallId(), PttMessage.KeepAlive);
        }
    }

    /**
     * TimerTask form of one keep-alive watch check, with the same 10500 ms limit and idle-timer
     * arithmetic as startWatchPttKeepAliveTimer.
     */
    private class WatchPttKeepAliveTimer extends TimerTask {
        @Override
        public void run() {
            synchronized (pttSync) {
                if (lastPttKeepAlive == null) {
                    return;
                }

                Date timeout = new Date();
                if (timeout.getTime() - lastPttKeepAlive.getTime() > 10500) {
                    // For SIP INFO the interval between two next is 5000ms, so we miss one from time to
                    // time thus we don't start session timer for 2 intervals, just to be safe ...
                    long totalMs = TimeUnit.SECONDS.toMillis(settingsModel.getSessionTimeout());
                    long timerMs = totalMs - 10500;
                    Logger.debug(LOG_TAG, "WatchPttKeepAliveTimer - PTT keep alive timeout, setting no activity timer to " + timerMs);

                    fireActiveSpeakerNotification(MediaType.None, false, "", null);
                    stopWatchPttKeepAliveTimer();
                    setNoActivityDisconnectionTimer(timerMs);
                }
            }
        }
    }

    /**
     * TimerTask that resends its stored request digit once if the PTT state is still Pending.
     */
    private class DtmfTimer extends TimerTask {
        private PttMessage pttMessage;

        DtmfTimer(PttMessage pttMessage) {
            this.pttMessage = pttMessage;
        }

        @Override
        public void run() {
            synchronized (pttSync) {
                if (call.getPttState() != PttState.Pending) {
                    return;
                }
            }
            sendDTMF(call.getCallId(), pttMessage);
        }
    }

}
