package com.pelberen.sdk.services.voipService;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.WindowManager;

import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.common.NativeCameraHelper;
import com.pelberen.sdk.common.SettingsProvider;
import com.pelberen.sdk.common.SoundManager;
import com.pelberen.sdk.models.ActiveTransmission;
import com.pelberen.sdk.models.EventBusType;
import com.pelberen.sdk.models.PttState;
import com.pelberen.sdk.models.ReplyMode;
import com.pelberen.sdk.models.SettingsModel;
import com.pelberen.sdk.models.TransmissionType;
import com.pelberen.sdk.models.contacts.Camera;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.ContactType;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.P25Group;
import com.pelberen.sdk.models.contacts.PreArrangedGroup;
import com.pelberen.sdk.models.contacts.User;
import com.pelberen.sdk.models.sip.Call;
import com.pelberen.sdk.models.sip.CallState;
import com.pelberen.sdk.models.sip.CallStateReason;
import com.pelberen.sdk.models.sip.CloseReason;
import com.pelberen.sdk.models.sip.MediaState;
import com.pelberen.sdk.models.sip.MediaType;
import com.pelberen.sdk.models.sip.PttMessage;
import com.pelberen.sdk.models.sip.RegisterState;
import com.pelberen.sdk.models.userProfile.CallsMode;
import com.pelberen.sdk.receivers.events.AirplaneModeChangedEvent;
import com.pelberen.sdk.receivers.events.ExternalPttEvent;
import com.pelberen.sdk.services.callLogsService.ActivityService;
import com.pelberen.sdk.services.contactsService.ContactsService;
import com.pelberen.sdk.services.contactsService.events.ContactsChangedEvent;
import com.pelberen.sdk.services.contactsService.events.ContactsDetailsUpdateEvent;
import com.pelberen.sdk.services.contactsService.events.ContactsRemovedEvent;
import com.pelberen.sdk.services.events.SettingsChangedEvent;
import com.pelberen.sdk.services.events.TraceEvent;
import com.pelberen.sdk.services.generalService.AndroidConnectivityManager;
import com.pelberen.sdk.services.generalService.events.AccountLoadedEvent;
import com.pelberen.sdk.services.sip.SipService;
import com.pelberen.sdk.services.sip.events.CallMediaStateChangedEvent;
import com.pelberen.sdk.services.sip.events.CallPttStateChangedEvent;
import com.pelberen.sdk.services.sip.events.CallStateChangedEvent;
import com.pelberen.sdk.services.sip.events.CallTransmissionChangeEvent;
import com.pelberen.sdk.services.sip.events.IncomingCallEvent;
import com.pelberen.sdk.services.sip.events.RegistrationStateChangedEvent;
import com.pelberen.sdk.services.sip.events.RestartingSipEvent;
import com.pelberen.sdk.services.voipService.events.ActivePttChangedEvent;
import com.pelberen.sdk.services.voipService.events.ContactTransmissionChangeEvent;
import com.pelberen.sdk.services.voipService.events.EmergencyCallStateChangeEvent;
import com.pelberen.sdk.services.voipService.events.InCommunicationEvent;
import com.pelberen.sdk.services.xmpp.XmppMyUserPresenceChangeEvent;
import com.pelberen.sdk.utils.SdkEventBusProvider;
import com.pelberen.sdk.utils.SipAddressUtils;
import com.pelberen.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;

public class VoipService {
    private static final String LOG_TAG = VoipService.class.getName();
    /**
     * Only initialize reads or writes this flag, and its synchronized check turns repeated calls
     * into no-ops.
     */
    private boolean isInitialized;

    /**
     * Both call maps are null until this runs, so it must precede every method that iterates them.
     * They are created before registering on the GENERAL and SIP buses so that any handler invoked
     * while registering, such as the sticky SettingsChangedEvent one that reads the map size,
     * finds them. Only the airplane-mode handler and updateCallsMuteByTheEntireVoiceMuted check
     * the map for null.
     */
    void afterInject() {
        mCallHandlersMap = new ConcurrentHashMap<>();
        mReconnectingCallHandlersMap = new ConcurrentHashMap<>();

        SdkEventBusProvider.register(this, EventBusType.GENERAL, EventBusType.SIP);
    }

    public synchronized void initialize() {
        if (isInitialized) {
            return;
        }
        isInitialized = true;
    }

    /**
     * Flips the headset PTT latch, applies it through setExternalPttPressed, and returns true when
     * the latch ends up released. Opening PTT can fail for a muted contact, no target, the 350 ms
     * debounce or no connection; then isPttActive stays false and the latch is cleared, so the
     * next toggle presses again. Trace: idle, toggle sets the latch, PTT opens, false is returned;
     * a second toggle goes down the release path, closeAllCallsPtt clears everything, and true is
     * returned. In emergency mode nothing changes and false is returned.
     */
    public boolean toggleAllCallsPtt() {
        if (isEmergencyMode) {
            return false;
        }
        externalPttPressed = !externalPttPressed;
        setExternalPttPressed(externalPttPressed);
        if (!isPttActive) {
            externalPttPressed = false;
        }
        return !externalPttPressed;
    }

    /**
     * Acts only while the headset latch is down: toggling then releases PTT and returns
     * toggleAllCallsPtt's result; otherwise false.
     */
    public boolean disconnectHeadset() {
        if (externalPttPressed) {
            return toggleAllCallsPtt();
        }
        return false;
    }

    /**
     * Repeated values are ignored. Turning the mute on hangs up every session except emergency
     * calls, which hangupAllSessions skips; turning it off restores nothing, and later calls are
     * muted per call in the CallStateChangedEvent handler.
     */
    public void setIsEntireVoiceMuted(boolean isEntireVoiceMuted) {
        if (isEntireVoiceMuted == this.isEntireVoiceMuted) {
            return;
        }
        this.isEntireVoiceMuted = isEntireVoiceMuted;
        if (isEntireVoiceMuted) {
            hangupAllSessions();
        }
    }

    public boolean isPttActive() {
        return isPttActive;
    }

    /**
     * Uses the media-specific lookup without the emergency filter; None when no handler or no call
     * matches.
     */
    public PttState getPttState(String remoteId, MediaType mediaType) {
        PttState state = PttState.None;
        CallHandler callHandler = getExistingCallHandlerByMediaType(remoteId, mediaType);
        if (callHandler != null && callHandler.getCall() != null) {
            state = callHandler.getCall().getPttState();
        }
        return state;
    }

    public boolean isExternalPttPressed() {
        return externalPttPressed;
    }

    /**
     * True only while the headset latch is down and the id equals selectedContactId exactly; the
     * reply contact is not consulted, and a _vid suffix makes ids differ.
     */
    public boolean isExternalPttPressedForContact(String contactId) {
        if (!externalPttPressed || TextUtils.isEmpty(contactId)) {
            return false;
        }
        return TextUtils.equals(selectedContactId, contactId);
    }

    public void setExternalPttPressed(boolean isPressed) {
        // In emergency mode with a User as the emergency contact the headset button is ignored;
        // with a Group it falls through so PTT can reach that group.
        if (isEmergencyMode) {
            if (contactsService.getContact(emergencyCallContactId) instanceof User) {
                return;
            }
        }
        // With no data connection a press publishes Error and a release publishes None, with no
        // contact id; this class's own CallPttStateChangedEvent handler then plays the error sound
        // and sets externalPttError. No session is opened.
        if (androidConnectivityManager != null && !androidConnectivityManager.isConnected()) {
            PttState state = isPressed ? PttState.Error : PttState.None;
            fireCallPttStateChangedEvent(null, null, state, false, false);
            return;
        }

        // The latch is set on both press and release; on release closeAllCallsPtt clears it again
        // right after.
        externalPttPressed = true;
        if (isPressed) {
            // The target is the selected contact, falling back to the reply contact; with neither,
            // the error sound plays and Error is published.
            String remoteId = selectedContactId;
            if (remoteId == null) {
                remoteId = replyContactId;
            }
            if (TextUtils.isEmpty(remoteId)) {
                soundManager.playErrorSound();
                fireCallPttStateChangedEvent(null, null, PttState.Error, false, false);
                return;
            }

            // A _vid suffix names the video leg of a pre-arranged group, so it is stripped for the
            // contact lookup; the media to open comes from isLastPTTIsVideoMode instead.
            remoteId = remoteId.replace("_vid", "");
            Contact contact = contactsService.getContact(remoteId);
            // A muted contact aborts silently: no sound and no PTT event.
            if (contact != null && contact.isMute()) {
                Logger.debug(LOG_TAG, "setExternalPttPressed, selected contactId " + selectedContactId + " is muted, aborting");
                return;
            }

            MediaType mediaType = this.isLastPTTIsVideoMode ? MediaType.Video : MediaType.Audio;
            openPTT(remoteId, mediaType);
        } else {
            // Release order: onPttReleased clears isPttActive and may start the reply-return
            // timer, then None is published (with no call, so no transmission event follows), then
            // every call's PTT is closed.
            onPttReleased();

            fireCallPttStateChangedEvent(null, null, PttState.None, true, false);

            closeAllCallsPtt();
        }
    }

    /**
     * Clears the latch and isPttActive even when no call exists, then asks each handler to close
     * PTT over a snapshot copy of the map. The close sound plays only if at least one call was
     * Active or Pending and the last PTT state event was not Error.
     */
    public void closeAllCallsPtt() {
        this.lastAllCallsPtt = System.currentTimeMillis();
        boolean disablePttPendingSound = false;
        this.externalPttPressed = false;
        this.isPttActive = false;
        ArrayList<CallHandler> callHandlers = new ArrayList<CallHandler>(mCallHandlersMap.values());
        if (callHandlers.size() == 0) return;

        for (CallHandler callHandler : callHandlers) {
            if (callHandler.getCall() != null && (callHandler.getCall().getPttState() == PttState.Active || callHandler.getCall().getPttState() == PttState.Pending)) {
                disablePttPendingSound = true;
            }
            callHandler.closePtt();
        }
        if (!externalPttError && disablePttPendingSound) {
            soundManager.playClosePttSound();
        }
    }

    /**
     * Ends only a non-emergency video call to the remote; audio legs stay up.
     */
    public boolean closeCamera(String remoteId) {
        return endCall(remoteId, MediaType.Video, false);
    }

    /**
     * getExistingCallHandler ignores media type, so an existing audio call to the remote that is
     * Connected or Inviting counts as success and no video call is placed. Otherwise a new non-PTT
     * video call is dialled; the result is whether a handler came back.
     */
    public boolean openCamera(String remoteId) {
        CallHandler existingCallHandler = getExistingCallHandler(remoteId);
        if (existingCallHandler != null && existingCallHandler.getCall() != null &&
                (existingCallHandler.getCall().getCallState() == CallState.Connected ||
                        existingCallHandler.getCall().getCallState() == CallState.Inviting)) {
            return true;
        }
        CallHandler callHandler = call(remoteId, MediaType.Video, false);
        return callHandler != null;
    }

    /**
     * Returns false when the mode is unchanged. Entering closes all PTT, ends any normal call to
     * the emergency contact so it can be redialled with the emergency flag, pins a Group contact
     * as selection and reply target, and lets emergencyCall dial (or return true for groups).
     * Leaving unpins the group, restores the focus contact as reply target, and closeEmergencyCall
     * closes PTT on the emergency handlers.
     */
    public boolean setEmergencyMode(boolean isEmergencyMode) {
        if (isEmergencyMode == this.isEmergencyMode) {
            return false;
        }

        this.isEmergencyMode = isEmergencyMode;
        if (isEmergencyMode) {
            closeAllCallsPtt();
            endCall(emergencyCallContactId, false);
            if(contactsService.getContact(emergencyCallContactId) instanceof Group) {
                this.selectedContactId = this.emergencyCallContactId;
                setReplyContactId(this.selectedContactId);
            }
            return emergencyCall();
        } else {
            if(contactsService.getContact(emergencyCallContactId) instanceof Group) {
                this.selectedContactId = null;
                this.blockTransmissionsWhileSelectedContact = false;
            }
            if (!TextUtils.isEmpty(focusModeContactId)) {
                setReplyContactId(focusModeContactId);
            }
            return closeEmergencyCall();
        }
    }

    public boolean isInEmergencyCallMode() {
        return isEmergencyMode;
    }

    /**
     * A PTT press: createSession with isPtt true debounces, takes the floor and requests PTT.
     */
    public boolean openPTT(String contactId, MediaType mediaType) {
        return createSession(contactId, mediaType, true);
    }

    /**
     * Sets up an audio session ahead of a press without requesting the floor (isPtt false);
     * skipped while all voice is muted. It never pre-empts a current speaker.
     */
    public void openPrePttSession(String contactId) {
        if (this.isEntireVoiceMuted) {
            return;
        }
        createSession(contactId, MediaType.Audio, false);
    }

    public void setLocalVideoOrientation(boolean isPortraitOrientation) {
        sipService.setLocalVideoOrientation(isPortraitOrientation);
    }

    /**
     * A Group emergency contact has no dedicated call, so it always counts as connected; for a
     * User, an emergency-flagged audio handler must be Connected.
     */
    public boolean isEmergencyCallConnected() {
        if(contactsService.getContact(emergencyCallContactId) instanceof Group) {
            return true;
        }
        CallHandler callHandler = getExistingCallHandlerByMediaType(emergencyCallContactId, MediaType.Audio, true);
        if (callHandler != null) {
            return callHandler.getCall().getCallState() == CallState.Connected;
        }
        return false;
    }

    public Date getEmergencyCallStartTime() {
        return emergencyCallStartTime;
    }

    /**
     * True when an emergency-flagged audio handler matches the contact, whatever its call state.
     */
    public boolean isEmergencyCallActiveForContact(String contactId) {
        CallHandler callHandler = getExistingCallHandlerByMediaType(contactId, MediaType.Audio, true);
        return callHandler != null;
    }

    /**
     * Same test as isEmergencyCallConnected without the Group shortcut, so for a group contact
     * this returns false; onPttRequest relies on it to shield only a real emergency call.
     */
    public boolean getEmergencyCallState() {
        CallHandler callHandler = getExistingCallHandlerByMediaType(emergencyCallContactId, MediaType.Audio, true);
        if (callHandler != null && callHandler.getCall() != null) {
            return callHandler.getCall().getCallState() == CallState.Connected;
        }
        return false;
    }

    /**
     * ANDs every handler's closePtt result. With no calls the loop does nothing, so true is
     * returned and the close sound plays unless the last PTT state event was Error.
     */
    public boolean closePtt() {
        isPttActive = false;
        boolean closePtt = true;
        for (CallHandler callHandler : mCallHandlersMap.values()) {
            closePtt &= callHandler.closePtt();
        }

        if (closePtt && !externalPttError) {
            soundManager.playClosePttSound();
        }

        return closePtt;
    }

    /**
     * Unlike the no-argument form, returns false and plays nothing when no handler matches;
     * isPttActive is cleared either way. getAllCallHandlers matches both media legs, and for
     * conferences ignores _vid on both sides.
     */
    public boolean closePtt(String contactId) {
        isPttActive = false;
        List<CallHandler> callHandlers = getAllCallHandlers(contactId);
        if (callHandlers.size() == 0) {
            return false;
        }

        boolean closePtt = true;
        for (CallHandler callHandler : callHandlers) {
            closePtt &= callHandler.closePtt();
        }

        if (closePtt && !externalPttError) {
            soundManager.playClosePttSound();
        }

        return closePtt;
    }

    /**
     * The native preview is restarted and SipService's default camera set first, so the choice
     * holds even without a video call. A video handler is then asked to switch, given the current
     * display rotation. Without a video call false is returned although the preference was stored.
     */
    public boolean switchCamera(String remoteId, boolean isFrontCamera) {
        switchNativeCamera(isFrontCamera);
        sipService.setDefaultCamera(isFrontCamera);
        isCurrentCameraFacingFront = isFrontCamera;

        CallHandler callHandler = getExistingCallHandlerByMediaType(remoteId, MediaType.Video);
        if (callHandler != null && callHandler.getCall() != null) {
            boolean result = callHandler.switchCamera(isFrontCamera, windowManager.getDefaultDisplay().getRotation());
            if (result) {
                this.isCurrentCameraFacingFront = isFrontCamera;
            }
            return result;
        }

        return false;
    }

    public boolean isCameraAvailable() {
        return nativeCameraHelper.isCameraAvailable();
    }

    public boolean getIsCurrentCameraFacingFront() { return isCurrentCameraFacingFront; }

    public boolean muteActiveTransmissions(String contactId, boolean isMute) {
        Logger.debug(LOG_TAG, String.format("muteActiveTransmissions %s %s", contactId, isMute));
        // The emergency contact cannot be muted while emergency mode is on.
        if (isMute && isEmergencyMode && TextUtils.equals(contactId, emergencyCallContactId)) {
            return false;
        }
        // Muting the current speaker releases the speaker slot before anything else, even when the
        // all-voice mute short-circuits below.
        if (isMute && TextUtils.equals(activeSpeakerId, contactId)) {
            activeSpeakerId = null;
        }
        // With all voice muted the handlers are left unchanged and true is returned.
        if (this.isEntireVoiceMuted) {
            Logger.debug(LOG_TAG, "muteActiveTransmissions ignoring, entire voice is muted");
            return true;
        }
        // The video result is assigned and the audio result ANDed into it, so false means one
        // handler refused; with no handlers the result stays true. Emergency calls are never
        // muted, only unmuted.
        boolean result = true;
        CallHandler videoCallHandler = getExistingCallHandlerByMediaType(contactId, MediaType.Video);
        if (videoCallHandler != null) {
            // mute video call except when emergency call is in progress
            if (!isMute || !videoCallHandler.getIsEmergencyCall()) {
                result = videoCallHandler.muteCall(isMute);
            }
        }
        CallHandler audioCallHandler = getExistingCallHandlerByMediaType(contactId, MediaType.Audio);
        if (audioCallHandler != null) {
            // mute audio call except when emergency call is in progress
            if (!isMute || !audioCallHandler.getIsEmergencyCall()) {
                result &= audioCallHandler.muteCall(isMute);
            }
        }

        // Unmuting claims the speaker slot for the contact only when it is free and at least one
        // handler was found.
        if (!isMute) {
            if (TextUtils.isEmpty(activeSpeakerId) && (audioCallHandler != null || videoCallHandler != null)) {
                activeSpeakerId = contactId;
            }
        }

        return result;
    }

    /**
     * Forgets the preview view and releases the native camera; an outgoing video transmission
     * attaches its preview through SipService instead.
     */
    public void disconnectPreviewSurface() {
        previewSurfaceHolder = null;
        nativeCameraHelper.disconnectCamera();
    }

    /**
     * Without a video call the call id stays empty and is still passed to SipService. The
     * remembered remote surface is forgotten only when it was attached to this same call id.
     */
    public boolean disconnectRemoteSurface(String remoteId) {
        if (TextUtils.isEmpty(remoteId)) {
            return false;
        }
        String callId = "";
        CallHandler callHandler = getExistingCallHandlerByMediaType(remoteId, MediaType.Video);
        if(callHandler != null) {
            callId = callHandler.getCall().getCallId();
        }
        if (TextUtils.equals(callId, remoteSurfaceAttachedToCallId)) {
            remoteSurfaceHolder = null;
            remoteSurfaceAttachedToCallId = null;
        }

        return sipService.disconnectRemoteSurface(callId);
    }

    /**
     * The target contact, without _vid, is recorded even when no video call exists yet; the
     * Connected and media-state handlers compare against it to attach the stored surface once
     * video starts.
     */
    public boolean connectRemoteSurface(String remoteId, SurfaceHolder surfaceHolder) {
        if (TextUtils.isEmpty(remoteId)) {
            return false;
        }

        String callId = "";
        CallHandler callHandler = getExistingCallHandlerByMediaType(remoteId, MediaType.Video);
        if(callHandler != null) {
            callId = callHandler.getCall().getCallId();
        }
        remoteSurfaceAttachedToContactId = remoteId.replace("_vid", "");

        return connectRemoteSurfaceToCall(callId, surfaceHolder);
    }

    /**
     * Stores the view as the preview target and connects the native camera only when it is
     * disconnected or the orientation changed since the last connect; any non-null view returns
     * true.
     */
    public boolean connectPreviewTextureView(TextureView textureView) {
        previewSurfaceHolder = textureView;
        if (previewSurfaceHolder == null) {
            return false;
        }

        if (!nativeCameraHelper.getIsCameraConnected() || nativeCameraHelper.getIsCameraOrientationChangedSinceLastConnect(context)) {
            nativeCameraHelper.connectCamera(context, previewSurfaceHolder, isCurrentCameraFacingFront);
            return true;
        }
        return true;
    }

    /**
     * In emergency mode the emergency contact replaces the focus contact for every focus check
     * that goes through here.
     */
    public String getCurrentFocusContactId() {
        if (isEmergencyMode && !TextUtils.isEmpty(emergencyCallContactId)) {
            return emergencyCallContactId;
        }

        return focusModeContactId;
    }

    /**
     * Resets selection, reply, speaker, priority and focus before SIP unregisters; emergency state
     * and call handlers are left as they are.
     */
    public boolean unregisterAll() {
        isLastPTTIsVideoMode = false;
        blockTransmissionsWhileSelectedContact = false;
        selectedContactId = null;
        replyContactId = null;
        activeSpeakerId = null;
        activeTransmissionPriority = 0;
        focusModeContactId = null;

        return sipService.unregisterAll();
    }

    /**
     * Only calls still ringing (Incoming) are rejected; the handlers are not removed from the map
     * here.
     */
    public void rejectOfferingCalls() {
        for (CallHandler callHandler : mCallHandlersMap.values()) {
            if (callHandler != null) {
                Call call = callHandler.getCall();
                if (call != null && call.getCallState() == CallState.Incoming) {
                    callHandler.rejectCall();
                }
            }
        }
    }

    /**
     * A null Boolean fails on unboxing. Going to the background sets isNeedToRestartCamera; coming
     * back does not clear it here.
     */
    public void setIsApplicationInBackground(Boolean isApplicationInBackground) {
        this.isApplicationInBackground = isApplicationInBackground;
        if (isApplicationInBackground) {
            isNeedToRestartCamera = true;
        }
    }

    /**
     * Pre-arranged groups carry video on a separate _vid call, so their id gets the suffix before
     * the video lookup. Example: "G" becomes "G_vid".
     */
    public boolean isIncomingVideoTransmissionActive(String contactId) {
        Contact contact = contactsService.getContact(contactId);
        if (contact instanceof PreArrangedGroup && !contactId.contains("_vid")) {
            contactId = contactId + "_vid";
        }

        CallHandler videoCallHandler = getExistingCallHandlerByMediaType(contactId, MediaType.Video);
        if (videoCallHandler != null) {
            return videoCallHandler.getIncomingVideoIsActive();
        }

        return false;
    }

    /**
     * PTT toward other contacts is closed first when asked, even in emergency-group mode where the
     * selection itself then stays pinned. A positive duration makes the selection temporary: until
     * clearSelectedContact runs, incoming calls from any other contact are rejected. Example:
     * durationMs 5000 blocks other callers for 5 s. Any earlier pending clear is cancelled first,
     * so only the latest duration counts. The reply target follows the selection unless focus mode
     * fixes it.
     */
    public void setSelectedContactId(String contactId, boolean closeOtherSessions, int durationMs) {
        if (closeOtherSessions) {
            closePttForOtherContacts(contactId);
        }

        if (isEmergencyMode) {
            if (contactsService.getContact(emergencyCallContactId) instanceof Group) {
                return;
            }
        }

        handler.removeCallbacks(clearSelectedContact);
        selectedContactId = contactId;
        if (durationMs > 0) {
            blockTransmissionsWhileSelectedContact = true;
            handler.postDelayed(clearSelectedContact, durationMs);
        } else {
            blockTransmissionsWhileSelectedContact = false;
        }
        if (TextUtils.isEmpty(focusModeContactId)) {
            setReplyContactId(selectedContactId);
        }
    }

    public String getReplyContactId() {
        return replyContactId;
    }

    public String getActiveContactId() { return activeSpeakerId; }

    public void setReplyContact(String contactId) { setReplyContactId(contactId); }

    /**
     * Records the media for the next headset PTT. For a pre-arranged group the selection is
     * switched between its plain and _vid forms to point at the audio or video leg; other
     * contacts' PTT is closed only when the headset latch is up. Example: selected "G", video on,
     * becomes "G_vid"; video off turns "G_vid" back to "G".
     */
    public void setIsLastPTTIsVideoMode(boolean isVideoMode) {
        isLastPTTIsVideoMode = isVideoMode;
        if(selectedContactId == null) {
            return;
        }
        String remoteId = selectedContactId.replace("_vid", "");
        Contact contact = contactsService.getContact(remoteId);
        if (contact instanceof PreArrangedGroup) {
            if (isLastPTTIsVideoMode) {
                if (!selectedContactId.contains("_vid")) {
                    setSelectedContactId(selectedContactId + "_vid", !externalPttPressed, 0);
                }
            } else {
                if (selectedContactId.contains("_vid")) {
                    setSelectedContactId(selectedContactId.replace("_vid", ""), !externalPttPressed, 0);
                }
            }
        }
    }

    public String getEmergencyContactId() {
        return emergencyCallContactId;
    }

    /**
     * The live contact's display name wins; the name captured from the account is used when the
     * contact is not in the contact list.
     */
    public String getEmergencyCallContactDisplayName() {
        if (emergencyCallContactId == null) {
            return null;
        }
        Contact contact = contactsService.getContact(emergencyCallContactId);
        if (contact != null) {
            return contact.getDisplayName();
        }

        return emergencyCallContactDisplayName;
    }

    public boolean hasActiveSpeaker() {
        return !TextUtils.isEmpty(activeSpeakerId);
    }

    public String getActiveSpeakerContactId() {
        return activeSpeakerId;
    }

    /**
     * Emergency mode follows the presence's emergency flag only on a transition, and only when the
     * local mode disagrees. DND or standby hangs up every non-emergency session on each update,
     * transition or not.
     */
    public void updateMyUserPresence(XmppMyUserPresenceChangeEvent e) {
        if (e.previousPresence.isEmergency() && !e.presence.isEmergency() && isEmergencyMode) {
            setEmergencyMode(false);
        }
        else if (!e.previousPresence.isEmergency() && e.presence.isEmergency() && !isEmergencyMode) {
            setEmergencyMode(true);
        }

        if (e.presence.isDND() || e.presence.isStandby()) {
            hangupAllSessions();
        }
    }

    public void onUserSelectContact(String contactId) {
        Logger.debug(LOG_TAG, "onUserSelectContact, contactId = " + contactId);
        // A null or unknown id is treated as a deselection; camera contacts cannot be selected.
        Contact contact = contactsService.getContact(contactId != null ? contactId.replace("_vid", "") : contactId);
        if (contact == null) {
            onUserDeselectContact(contactId);
            return;
        } else if (contact.getType() == ContactType.camera) {
            return;
        }

        if (contactsService.getContact(emergencyCallContactId) instanceof Group) {
            return;
        }

        // A pending return to the default reply contact is cancelled so the reply target stays on
        // the new selection, and a manual selection has no expiry and blocks nothing.
        stopSetRplyContactToDefaultGroupTimer();
        selectedContactId = contactId;
        blockTransmissionsWhileSelectedContact = false;
        handler.removeCallbacks(clearSelectedContact);

        setReplyContactId(selectedContactId);

        // If the contact is already transmitting, it is unmuted so the selection is heard at once,
        // unless the contact or all voice is muted.
        ActiveTransmission activeTransmissions = activityService.getActiveTransmissions(contactId);
        boolean hasIncomingTransmission = activeTransmissions != null && activeTransmissions.getIncomingTransmissionType() != null && activeTransmissions.getIncomingTransmissionType() != TransmissionType.None;

        if (!contact.isMute() && hasIncomingTransmission && !isEntireVoiceMuted) {
            muteActiveTransmissions(selectedContactId, false);
        }
    }

    public void onUserDeselectContact(String contactId) {
        Logger.debug(LOG_TAG, "onUserDeselectContact, contactId = " + contactId);
        // Without the headset latch, a non-emergency PTT toward the deselected contact is closed;
        // the close sound plays only when closePtt reports success.
        if (!externalPttPressed) {
            CallHandler callHandler = getExistingCallHandler(contactId);
            if (callHandler != null && !callHandler.getIsEmergencyCall()) {
                if (callHandler.closePtt()) {
                    soundManager.playClosePttSound();
                }
            }
        }

        if (contactsService.getContact(emergencyCallContactId) instanceof Group && isEmergencyMode) {
            return;
        }

        // The reply target is recomputed only when the deselected id was the selection or the
        // reply target. Focus mode wins; otherwise ReplyMode decides, defaulting to
        // SELECTED_CONTACT when settings have not arrived.
        if (TextUtils.equals(selectedContactId, contactId) || TextUtils.equals(replyContactId, contactId)) {
            if (!TextUtils.isEmpty(focusModeContactId)) {
                setReplyContactId(focusModeContactId);
            } else {
                ReplyMode replyMode = (settingsModel != null) ? settingsModel.getReplyMode() : ReplyMode.SELECTED_CONTACT;
                String defaultContactId = (settingsModel != null) ? settingsModel.getDefaultReplyContactId() : "";
                // selectedContactId is still set at this point, so the reply target is reapplied
                // to the contact being deselected; the selection is cleared below.
                if (replyMode == ReplyMode.SELECTED_CONTACT) {
                    setReplyContactId(selectedContactId);
                } else if (replyMode == ReplyMode.RECENT_CONTACT) {
                    if (!isPttActive && activeSpeakerId == null) {
                        if (contactsService.getContact(contactId) != null) {
                            if (contactsService.getContact(contactId).isMute()) {
                                setReplyContactId(defaultContactId);
                            } else {
                                startSetRplyContactToDefaultGroupTimer();
                            }
                        } else {
                            startSetRplyContactToDefaultGroupTimer();
                        }
                    } else if (TextUtils.equals(activeSpeakerId, contactId)) {
                        setReplyContactId("");
                    }
                } else {
                    if (contactsService.getMyContact() != null && !TextUtils.isEmpty(defaultContactId)) {
                        setReplyContactId(defaultContactId);
                    }
                }
            }

            selectedContactId = null;
            blockTransmissionsWhileSelectedContact = false;
        }
    }

    /**
     * Applies the per-session mute to both media legs and mirrors it into the activity service's
     * ActiveTransmission record so its state matches.
     */
    public void SetIsCurrentSessionMute(String contactId, boolean isCurrentSessionMute) {
        CallHandler callHandlerAudio = getExistingCallHandlerByMediaType(contactId, MediaType.Audio);
        if (callHandlerAudio != null) {
            callHandlerAudio.muteCurrentSession(isCurrentSessionMute);
        }

        CallHandler callHandlerVideo = getExistingCallHandlerByMediaType(contactId, MediaType.Video);
        if (callHandlerVideo != null) {
            callHandlerVideo.muteCurrentSession(isCurrentSessionMute);
        }

        if (activityService.getActiveTransmissions(contactId) != null) {
            activityService.getActiveTransmissions(contactId).setIsCurrentTransmissionMuted(isCurrentSessionMute);
        }
    }

    /**
     * Every live handler is stored under its SIP call id. A concurrent map because the RTCP Timer
     * thread iterates it while event handlers add and remove entries; iteration is weakly
     * consistent and never throws ConcurrentModificationException.
     */
    private ConcurrentHashMap<String, CallHandler> mCallHandlersMap; //<callId, callHandler>
    /**
     * Entries are removed together with mCallHandlersMap in endCall.
     */
    private ConcurrentHashMap<String, CallHandler> mReconnectingCallHandlersMap; //<callId, callHandler>
    /**
     * Collaborators are package-visible fields assigned from outside; this class never creates
     * them.
     */
    SipService sipService;
    SettingsProvider settingsProvider;
    ContactsService contactsService;
    ActivityService activityService;
    Context context;
    WindowManager windowManager;
    SoundManager soundManager;
    NativeCameraHelper nativeCameraHelper;
    AndroidConnectivityManager androidConnectivityManager;

    /**
     * Wall-clock ms of the last closeAllCallsPtt call.
     */
    private long lastAllCallsPtt = 0L;
    /**
     * Debounce stamp for createSession; it moves on rejected presses too, so taps 200 ms apart
     * keep being rejected until a 350 ms gap occurs.
     */
    private long lastOpenPttTime = 0L;
    /**
     * Written through setReplyContactId, which refuses unknown, muted and camera contacts, except
     * for unregisterAll's reset; null means no reply target.
     */
    private String replyContactId; // Can be group suffixed with _vid

    /**
     * True from a PTT press until release, a close, or an Error, Busy or Interrupted PTT state
     * event; it decides whether incoming talk competes with our own.
     */
    private boolean isPttActive = false;
    private boolean isLastPTTIsVideoMode;
    private boolean externalPttPressed = false;
    /**
     * Set by an Error PTT event and cleared by Busy, Interrupted, Active or Locked; while set,
     * closing PTT plays no close sound.
     */
    private boolean externalPttError = false;
    private boolean isCurrentCameraFacingFront = true;
    private boolean isApplicationInBackground = true;
    private boolean isNeedToRestartCamera = false;
    private boolean isEntireVoiceMuted = false;
    /**
     * Makes the first ContactsChangedEvent apply the focus or default reply settings exactly once.
     */
    private boolean initialContactsLoaded = false;

    /**
     * Non-null only while the RTCP inactivity check is scheduled: started when a call connects,
     * stopped when the last call goes away or the setting is turned off.
     */
    private Timer rtcpTimer = null;
    private TextureView previewSurfaceHolder = null;
    /**
     * The remote video surface and the call id and contact it belongs to; kept after a failed
     * attach so it can be attached when the video call connects.
     */
    private SurfaceHolder remoteSurfaceHolder = null;
    private String remoteSurfaceAttachedToContactId = "";
    private String remoteSurfaceAttachedToCallId = "";

    private boolean isEmergencyMode;
    private String emergencyCallContactId = null;
    private String emergencyCallContactDisplayName = null;
    /**
     * Call id of the last successfully placed emergency call; its disconnection schedules a redial
     * while emergency mode lasts.
     */
    private String emergencyCallId = null;
    /**
     * Set on the first successful emergency call and copied onto redialled calls so the shown
     * duration spans redials; cleared when emergency mode ends.
     */
    private Date emergencyCallStartTime;

    /**
     * May carry a _vid suffix for a pre-arranged group's video leg.
     */
    private String selectedContactId;
    /**
     * Contact whose incoming transmission holds the floor, stored without _vid;
     * activeTransmissionPriority belongs to it and is reset to 0 with it.
     */
    private String activeSpeakerId;
    private int activeTransmissionPriority;
    /**
     * When non-empty, only this contact may call in or be heard, and it becomes the reply target
     * whenever nothing is selected.
     */
    private String focusModeContactId;

    /**
     * Serializes setReplyContactId so the stored target and the ActivePttChangedEvent it posts
     * stay in step.
     */
    private final Object replyModeSyncObject = new Object();
    /**
     * new Handler() binds to the Looper of the thread constructing this object; every delayed
     * runnable below and every RTCP timeout runs there.
     */
    private final Handler handler = new Handler();
    /**
     * Ends a temporary selection from setSelectedContactId and lifts the block on other callers.
     */
    private final Runnable clearSelectedContact = () -> {
        selectedContactId = null;
        blockTransmissionsWhileSelectedContact = false;
    };
    /**
     * Runs after the reply-mode timeout: the focus or emergency contact wins over the default
     * reply contact, and with neither the reply target stays as it is. It is only posted when
     * settingsModel was non-null.
     */
    private final Runnable returnToDefaultGroupRunnable = () -> {
        if (!TextUtils.isEmpty(getCurrentFocusContactId())) {
            setReplyContactId(getCurrentFocusContactId());
        } else if (!TextUtils.isEmpty(this.settingsModel.getDefaultReplyContactId())) {
            setReplyContactId(this.settingsModel.getDefaultReplyContactId());
        }

        Logger.debug(LOG_TAG, "ReplyModeReturnToDefaultGroup timer, replyContactId = " + replyContactId);
    };
    /**
     * Retries the emergency call, and does nothing if emergency mode ended while the retry was
     * pending.
     */
    private final Runnable emergencyCallRunnable = () -> {
        if (!isEmergencyMode) {
            return;
        }
        emergencyCall();
    };
    /**
     * Posted 1 s after the last call goes away and cancelled if a new call starts first, so brief
     * gaps between calls do not flap the in-communication state.
     */
    private final Runnable notifyNoCommunicationRunnable = () -> {
        Logger.info(LOG_TAG, "Notifying in communication false");
        SdkEventBusProvider.get(EventBusType.SIP).post(new InCommunicationEvent(false));
    };

    /**
     * Latest settings from the sticky SettingsChangedEvent; several paths read it without a null
     * check, so they expect that event to have arrived.
     */
    private SettingsModel settingsModel;

    /**
     * True only while a timed selection lasts; the incoming-call handler then rejects every
     * contact other than the selection.
     */
    private boolean blockTransmissionsWhileSelectedContact = false;

    CallHandler.IListener callHandlerListener = new CallHandler.IListener() {
        // Called by a CallHandler when the remote side asks for the floor; true grants it, false
        // refuses.
        @Override
        public boolean onPttRequest(CallHandler callHandler, PttMessage pttMessage, int priority, boolean isFirstActivityInSession,
                                    boolean isCurrentSessionMute) {
            // Arbitration only applies in SINGLE_CALL mode; every other mode grants each request.
            CallsMode mode = settingsProvider.getSettingsModel().getCallsMode();
            if (mode != CallsMode.SINGLE_CALL) {
                return true;
            }

            String contactId = callHandler.getContactId();
            contactId = contactId.replace("_vid", "");

            if (isEntireVoiceMuted) {
                return false;
            }

            // Outside the focus contact only emergency calls may take the floor.
            if (isNotTheFocusedContact(contactId) && !callHandler.getIsEmergencyCall()) {
                return false;
            }

            // With emergency mode on and the emergency call connected, non-emergency requests from
            // other contacts are refused.
            if (!callHandler.getIsEmergencyCall()) {
                if (isEmergencyMode && !TextUtils.equals(contactId, emergencyCallContactId) && getEmergencyCallState()) {
                    return false;
                }
            }

            // While we talk to another contact and a third party speaks, the request must beat
            // both our account priority and the speaker's; while only we talk elsewhere, our
            // account priority; while someone else speaks, that speaker's. Equal priorities lose.
            // Example: account 3, speaker 5: request 4 is refused, request 6 granted. A grant here
            // returns without updating speaker state.
            if (isPttActive && !TextUtils.equals(replyContactId, contactId) && activeSpeakerId != null && !TextUtils.equals(activeSpeakerId, contactId)) {
                return priority > settingsProvider.getAccountSettings().getPriority() &&
                        priority > activeTransmissionPriority;
            } else if (isPttActive && !TextUtils.equals(replyContactId, contactId)) {
                return priority > settingsProvider.getAccountSettings().getPriority();
            } else if (activeSpeakerId != null && !TextUtils.equals(activeSpeakerId, contactId)) {
                return priority > activeTransmissionPriority;
            }

            // Unknown or muted contacts are granted without touching speaker state; otherwise the
            // request becomes the active speaker, with the contact as its own talker id.
            Contact contact = contactsService.getContact(callHandler.getContactId());
            if (contact == null || contact.isMute()) {
                return true;
            }

            onActiveSpeakerOn(contactId,
                              callHandler.getCall(),
                              contactId,
                              null,
                              priority,
                              true,
                              pttMessage == PttMessage.PTV_Request? TransmissionType.Video : TransmissionType.Audio,
                              isFirstActivityInSession,
                              isCurrentSessionMute);

            return true;
        }
    };

    private boolean createSession(String contactId, MediaType mediaType, boolean isPtt) {
        // An empty id fails with the error sound before any state changes.
        if (TextUtils.isEmpty(contactId)) {
            soundManager.playErrorSound();
            return false;
        }

        if (isPtt) {
            // A press within 350 ms of the previous one is dropped with a None PTT event, and the
            // stamp still moves.
            if (System.currentTimeMillis() - lastOpenPttTime < 350) {
                lastOpenPttTime = System.currentTimeMillis();
                Logger.info(LOG_TAG, "createSession() - ignoring openPTT, too frequent (less then 350ms)");
                fireCallPttStateChangedEvent(contactId, null, PttState.None, false, isEmergencyMode);
                return false;
            }

            lastOpenPttTime = System.currentTimeMillis();
            isPttActive = true;
        }

        Contact contact = contactsService.getContact(contactId);
        if (contact != null && contact.isMute()) {
            Logger.debug(LOG_TAG, "createSession(), selected contactId " + selectedContactId + " is muted, aborting");
            return false;
        }

        // A PTT press takes the floor: a current speaker on another contact is force-closed as
        // Interrupted, then every other non-emergency session is hung up.
        if (isPtt) {
            if(!TextUtils.isEmpty(activeSpeakerId) && !TextUtils.equals(activeSpeakerId, contactId)) {
                forceCloseContact(activeSpeakerId, CloseReason.Interrupted);
            }
            Logger.debug(LOG_TAG, "createSession(), hangup all sessions");
            hangupAllSessions(contactId);
        } else if (mCallHandlersMap.size() > 0) {
            if (!TextUtils.isEmpty(activeSpeakerId)) {
                Logger.info(LOG_TAG, "createSession() - ignoring prePTT, there is another session");
                return false;
            }
            hangupAllSessions(contactId);
        }
        // The first session turns the in-communication state on and cancels a pending off notice.
        if (mCallHandlersMap.size() == 0) {
            notifyCommunicationState(true);
        }
        // May switch a pre-arranged group selection between its plain and _vid legs to match the
        // media.
        setIsLastPTTIsVideoMode(mediaType == MediaType.Video);

        Logger.debug(LOG_TAG, "createSession() - searching");
        boolean createSessionResult = true;
        // A Connected or Inviting call is reused, and for a user an audio request may reuse its
        // video call. Otherwise a new call is dialled, flagged emergency only in emergency mode
        // toward the emergency contact.
        CallHandler callHandler = getMostMatchExistingCallHandlerByMediaType(contactId, mediaType);
        if (callHandler != null && callHandler.getCall() != null &&
                (callHandler.getCall().getCallState() == CallState.Connected ||
                        callHandler.getCall().getCallState() == CallState.Inviting)) {
            Logger.info(LOG_TAG, "createSession() - found existing call to " + contactId);
        } else {
            if (callHandler == null) {
                Logger.info(LOG_TAG, "createSession() - creating new call to " + contactId);
            } else {
                Logger.info(LOG_TAG, "createSession() - creating new call, old call state is " + callHandler.getCall().getCallState() + " creation " + callHandler.getCall().getStartTime().getTime());
            }
            callHandler = call(contactId, mediaType, isPtt, (isEmergencyMode && TextUtils.equals(contactId, emergencyCallContactId)));
            if (callHandler == null) {
                createSessionResult = false;
            }
        }

        isLastPTTIsVideoMode = mediaType == MediaType.Video;

        // No data connection fails the session even when a call was found, so a PTT press ends as
        // Error.
        if(androidConnectivityManager != null && !androidConnectivityManager.isConnected()){
            Logger.error(LOG_TAG, "createSession() - no data connection");
            if(isPtt) {
                SdkEventBusProvider.get(EventBusType.GENERAL).postAsync(new TraceEvent("Error: VoipService.createSession() no internet connection"));
            }
            createSessionResult = false;
        }

        // On success the floor is requested through onPttPressed; on failure isPttActive is rolled
        // back and Error published, which this class's own PTT-state handler turns into the error
        // sound.
        if (isPtt) {
            if (!createSessionResult) {
                Logger.error(LOG_TAG, "createSession() - openPTT requested but no callHandler, notifying error");

                isPttActive = false;

                fireCallPttStateChangedEvent(contactId, null, PttState.Error, false, false);
            } else {
                onPttPressed(callHandler, mediaType);
            }
        }
        return createSessionResult;
    }

    /**
     * Tries both media legs; true only if both succeed, and a missing leg counts as success.
     */
    private boolean endCall(String remoteId, boolean isEmergencyCall) {
        boolean endAudio = endCall(remoteId, MediaType.Audio, isEmergencyCall);
        boolean endVideo = endCall(remoteId, MediaType.Video, isEmergencyCall);
        return endAudio && endVideo;
    }

    private boolean endCall(String remoteId, MediaType mediaType, boolean isEmergencyCall) {
        Logger.debug(LOG_TAG, "endCall() mCallHandlersMap size = " + mCallHandlersMap.size());

        boolean endCallResult = true;
        CallHandler callHandler = getExistingCallHandlerByMediaType(remoteId, mediaType, isEmergencyCall);
        // Only a handler whose emergency flag matches the request is ended, so a normal end cannot
        // drop the emergency call and vice versa.
        if (callHandler != null && callHandler.getIsEmergencyCall() == isEmergencyCall) {
            // When SipService no longer knows the call, the handler is just dropped and
            // Disconnected published.
            if (dropNotExistingCall(callHandler)) {
                return true;
            }

            endCallResult = callHandler.endCall();
            // Dropping is published immediately so listeners react without waiting for the SIP
            // layer.
            SdkEventBusProvider.get(EventBusType.SIP).post(new CallStateChangedEvent(callHandler.getCall(), CallState.Dropping, CallStateReason.None));

            if(callHandler.getCall()!= null) {
                mCallHandlersMap.remove(callHandler.getCall().getCallId());
                mReconnectingCallHandlersMap.remove(callHandler.getCall().getCallId());
            }

            // Last call gone: queue the no-communication notice, close all PTT and stop the RTCP
            // check.
            if (mCallHandlersMap.size() == 0) {
                notifyCommunicationState(false);
                closeAllCallsPtt();
                stoptRtcpTimer();
            }
        }

        return endCallResult;
    }

    /**
     * Unknown call ids return false.
     */
    private boolean stopReceiver(String callId, MediaType mediaType) {
        CallHandler callHandler = mCallHandlersMap.get(callId);
        if (callHandler == null) {
            return false;
        }

        return callHandler.stopReceiver(mediaType);
    }

    /**
     * Unknown call ids return false.
     */
    private boolean startReceiver(String callId, MediaType mediaType) {
        CallHandler callHandler = mCallHandlersMap.get(callId);
        if (callHandler == null) {
            return false;
        }

        return callHandler.startReceiver(mediaType);
    }

    /**
     * Non-emergency form.
     */
    private CallHandler call(String contactId, MediaType mediaType, boolean isPtt) {
        return call(contactId, mediaType, isPtt, false);
    }

    private CallHandler call(String contactId, MediaType mediaType, boolean isPtt, boolean isEmergency) {
        // Preconditions are a data connection and a Registered SIP state; either failure logs,
        // posts a TraceEvent and returns null before any handler is created.
        if( !androidConnectivityManager.isConnected() ){
            Logger.error(LOG_TAG, String.format("call() - error calling to %s, no data connection", contactId));
            SdkEventBusProvider.get(EventBusType.GENERAL).postAsync(new TraceEvent(String.format("Error: VoipService.call() - error calling to %s, no data connection", contactId)));
            return null;
        }
        if( sipService.getRegisterationState() != RegisterState.Registered ){
            Logger.error(LOG_TAG, String.format("call() - error calling to %s, sip registration state is %s", contactId, sipService.getRegisterationState()));
            SdkEventBusProvider.get(EventBusType.GENERAL).postAsync(new TraceEvent(String.format("Error: VoipService.call() -  - error calling to %s, sip registration state is %s", contactId, sipService.getRegisterationState())));
            return null;
        }
        Logger.debug(LOG_TAG,"call: id = " + contactId);
        Logger.debug(LOG_TAG,"call: mCallHandlersMap size = " + mCallHandlersMap.size());

        // Groups and cameras are dialled as MCPTT to the contact id through the factory address
        // for the contact's type; other contacts are dialled at that factory, or at the raw id
        // when no factory or contact exists.
        boolean isMcptt = false;
        CallHandler callHandler = new CallHandler(context, callHandlerListener, sipService, isPtt);
        String contactIdStripped = contactId.replace("_vid", "");
        String callFactory = contactId;
        String contactIdActual = "";
        boolean hasControllingVideo = false;

        Contact contact = contactsService.getContact(contactIdStripped);
        if (contact != null) {
            isMcptt = contact instanceof Group || contact instanceof Camera;

            String factory = contactsService.getFactory(contact.getType());
            if (factory != null) {
                callFactory = factory;
            }

            // Video to a pre-arranged group targets its _vid leg. Example: group "G" with Video
            // gives contactIdActual "G_vid".
            hasControllingVideo = contact instanceof PreArrangedGroup && mediaType == MediaType.Video;
            contactIdActual = contact.getId() + (hasControllingVideo ? "_vid" : "");
        }
        // Cameras and P25 groups are exempt from the handler's no-activity watch.
        if(contact instanceof Camera || contact instanceof P25Group){
            callHandler.setWatchForNoActivity(false);
        }
        Call call;

        if (isMcptt) {
            call = callHandler.callToMcpttUri(callFactory, contactIdActual, mediaType, isEmergency);
        } else {
            call = callHandler.call(callFactory, mediaType, isEmergency);
        }
        // A failed dial leaves nothing registered.
        if (call == null) {
            return null;
        }

        // Registered under the SIP call id at once so SIP events for this call can find it.
        mCallHandlersMap.put(call.getCallId(), callHandler);

        // RemoteID becomes the factory address while RemoteContact keeps the requested id,
        // possibly with _vid; direct-call lookups compare RemoteID and conference lookups
        // RemoteContact.
        call.setRemoteID(callFactory);
        call.setRemoteContact(contactId);
        if (contact != null) {
            call.setRemoteDisplayName(contact.getDisplayName());

            boolean isAllowedEmergencyCall = false;
            if (isEmergency && TextUtils.equals(contactIdStripped, emergencyCallContactId)) {
                isAllowedEmergencyCall = true;
            }

            // Calls to muted contacts start muted, except the emergency call to the emergency
            // contact.
            if (contact.isMute() && !isAllowedEmergencyCall) {
                callHandler.muteCall(true);
            }
        }

        return callHandler;
    }

    private void answer(CallHandler callHandler, IncomingCallEvent e) {
        Logger.info(LOG_TAG, callHandler.getContactId() + ": accept session");

        // Emergency privileges apply only to the emergency contact while emergency mode is on.
        MediaType mediaType = getAnswerMediaType(e.getCall());
        boolean isAllowedEmergencyCall = isEmergencyMode && TextUtils.equals(callHandler.getContactId(), emergencyCallContactId);
        callHandler.acceptCall(mediaType, isAllowedEmergencyCall);
    }

    /**
     * A video offer from a pre-arranged group on its plain id is answered audio-only, since group
     * video belongs on the _vid leg. Example: remote contact "G" (pre-arranged) with Video gives
     * Audio; "G_vid" with Video stays Video. A null call gives None.
     */
    private MediaType getAnswerMediaType(Call call) {
        if (call == null) { return MediaType.None; }
        MediaType mediaType = call.getMediaType();
        if (mediaType != MediaType.Video || call.getRemoteContact().contains("_vid")) {
            return mediaType;
        }
        Contact contact = contactsService.getContact(call.getRemoteContact());
        if (contact!=null && contact.getType() == ContactType.preArranged && call.getMediaType() == MediaType.Video) {
            mediaType = MediaType.Audio;
        }
        return mediaType;
    }

    private void setSelectedContactId(Call call, boolean close) {
        if (call == null) { return; }
        // Conference calls are identified by RemoteContact, direct calls by RemoteID; no selection
        // timer is started.
        setSelectedContactId(call.isConference() ? call.getRemoteContact() : call.getRemoteID(), close, 0);
    }

    /**
     * Reconciles a stale handler: when SipService has no record of its call id, the handler is
     * removed and Disconnected published in place of a real end. Returns true when it did so.
     */
    private boolean dropNotExistingCall(CallHandler callHandler) {
        if (sipService.callExists(callHandler.getCall().getCallId())) {
            return false;
        }
        mCallHandlersMap.remove(callHandler.getCall().getCallId());
        SdkEventBusProvider.get(EventBusType.SIP).post(new CallStateChangedEvent(callHandler.getCall(), CallState.Disconnected, CallStateReason.None));
        return true;
    }

    /**
     * The check runs on the Timer thread, and ending a call is posted to the main handler. It ends
     * Connected calls whose last received packet is older than the RTCP timeout in milliseconds.
     * With a 10000 ms timeout and a 2000 ms tick, a silent call ends 10 to 12 s after its last
     * packet. Calls that have never received anything are left alone.
     */
    class CallsRtcpTimer extends TimerTask {
        @Override
        public synchronized void run() {
            for (CallHandler callHandler : mCallHandlersMap.values()) {
                if (callHandler.getCall().getCallState() != CallState.Connected) {
                    continue;
                }

                Date lastRxTime = callHandler.getLastRxTime();
                if (lastRxTime == null) {
                    continue;
                }

                long elapsedTime = new Date().getTime() - lastRxTime.getTime();
                // Timeout and elapsed time are both in ms, and only a strictly greater gap ends
                // the call.
                if (elapsedTime > settingsModel.getRtcpTimeOut()) {
                    Logger.info(LOG_TAG, String.format("CallsRtcpTimer - timeout for call %s with contact %s", callHandler.getCall().getCallId(), callHandler.getContactId()));
                    handler.post(() -> endCall(callHandler.getContactId(), callHandler.getMediaType(), callHandler.getIsEmergencyCall()));
                }
            }
        }
    }

    /**
     * Does nothing while a check is already scheduled or the RTCP timeout is disabled.
     */
    private void startRtcpTimer() {
        if (rtcpTimer == null && settingsModel.isEnabledRtcpTimeOut()) {
            rtcpTimer = new Timer();
            rtcpTimer.schedule(new CallsRtcpTimer(), 2000, 2000);
        }
    }

    private void stoptRtcpTimer() {
        if (rtcpTimer == null) return;
        rtcpTimer.cancel();
        rtcpTimer = null;
    }

    // Finds another call with the same peer RemoteID, or the same conference with the answered media type
    private CallHandler getExistingCallHandler(Call currentCall) {
        CallHandler existingCallHandler = null;
        // The last match in map iteration order wins; ConcurrentHashMap order is unspecified, so
        // with several matches the one returned is arbitrary.
        for (CallHandler callHandler : mCallHandlersMap.values()) {
            if (callHandler.getCall().getCallId().equals(currentCall.getCallId())) {
                continue;
            }
            if (!callHandler.getCall().isConference() && TextUtils.equals(callHandler.getCall().getRemoteID(), currentCall.getRemoteID())) {
                existingCallHandler = callHandler;
            }
            // Conference matching uses the media the new call would be answered with, so a
            // pre-arranged group's plain-id video offer matches its existing audio call.
            if (callHandler.getCall().isConference()) {
                MediaType mediaType = getAnswerMediaType(currentCall);
                if (TextUtils.equals(callHandler.getCall().getRemoteContact(), currentCall.getRemoteContact()) &&
                        callHandler.getCall().getMediaType() == mediaType) {
                    existingCallHandler = callHandler;
                }
            }
        }
        return existingCallHandler;
    }

    /**
     * Turns emergency mode on even when no emergency contact is configured, and then returns
     * false. A Group needs no dedicated call. For a User, a dial that is not Disconnected or
     * Dropping records the call id and keeps the first start time across redials; otherwise a
     * retry is queued in 3 s, and retries repeat while emergency mode lasts.
     */
    private synchronized boolean emergencyCall() {
        isEmergencyMode = true;
        if (TextUtils.isEmpty(emergencyCallContactId)) {
            return false;
        }
        if (contactsService.getContact(emergencyCallContactId) instanceof Group) {
            return true;
        }
        Log.i(LOG_TAG, String.format("emergency call to %s try initialize", emergencyCallContactId));
        CallHandler emergencyCallHandler = call(emergencyCallContactId, MediaType.Audio, true, true);
        if (emergencyCallHandler != null && emergencyCallHandler.getCall() != null && emergencyCallHandler.getCall().getCallState() != CallState.Disconnected && emergencyCallHandler.getCall().getCallState() != CallState.Dropping) {
            emergencyCallId = emergencyCallHandler.getCall().getCallId();
            if (emergencyCallStartTime == null) {
                emergencyCallStartTime = new Date();
            } else {
                emergencyCallHandler.getCall().setStartTime(emergencyCallStartTime);
            }

            Log.i(LOG_TAG, String.format("emergency call to %s was initialize call state %s", emergencyCallContactId, emergencyCallHandler.getCall().getCallState()));

            return true;
        }

        initiateEmergencyCall();
        return false;
    }

    /**
     * Leaves emergency mode and resets the start time, then closes PTT on the emergency-flagged
     * audio and video handlers; the calls themselves are not ended here. Without an emergency
     * contact false is returned.
     */
    private boolean closeEmergencyCall() {
        isEmergencyMode = false;
        emergencyCallStartTime = null;

        if (TextUtils.isEmpty(emergencyCallContactId)) {
            return false;
        }

        boolean isCloseCall = true;
        CallHandler audioEmergencyCallHandler = getExistingCallHandlerByMediaType(emergencyCallContactId, MediaType.Audio, true);
        CallHandler videoEmergencyCallHandler = getExistingCallHandlerByMediaType(emergencyCallContactId, MediaType.Video, true);
        if (audioEmergencyCallHandler != null) {
            isCloseCall &= audioEmergencyCallHandler.closePtt();
        }
        if (videoEmergencyCallHandler != null) {
            isCloseCall &= videoEmergencyCallHandler.closePtt();
        }

        return isCloseCall;
    }

    /**
     * Media-blind lookup with exact id matching and no _vid stripping; the last match wins.
     */
    private CallHandler getExistingCallHandler(String remoteId) {
        CallHandler existingCallHandler = null;
        for (CallHandler callHandler : mCallHandlersMap.values()) {
            if (!callHandler.getCall().isConference() && TextUtils.equals(callHandler.getCall().getRemoteID(), remoteId)) {
                existingCallHandler = callHandler;
            }
            if (callHandler.getCall().isConference() && TextUtils.equals(callHandler.getCall().getRemoteContact(), remoteId)) {
                existingCallHandler = callHandler;
            }
        }
        return existingCallHandler;
    }

    private CallHandler getExistingCallHandlerByMediaType(String contactId, MediaType mediaType) {
        return getExistingCallHandlerByMediaType(contactId, mediaType, false);
    }

    private boolean connectRemoteSurfaceToCall(String callId, SurfaceHolder surfaceHolder) {
        // A null surface is refused before any state changes.
        if (surfaceHolder == null) {
            return false;
        }

        // A surface already attached elsewhere is detached from SipService first; the target
        // call's video receiver is stopped when the surface or the call differs.
        if (!TextUtils.isEmpty(remoteSurfaceAttachedToCallId)) {

            if (this.remoteSurfaceHolder != surfaceHolder && surfaceHolder != null ||
                    !TextUtils.equals(callId, remoteSurfaceAttachedToCallId)) {
                stopReceiver(callId, MediaType.Video);
            }
            sipService.disconnectRemoteSurface(remoteSurfaceAttachedToCallId);
        }

        // The surface and call id are stored before the call is checked, so a later Connected
        // event can attach the same surface.
        remoteSurfaceHolder = surfaceHolder;
        remoteSurfaceAttachedToCallId = callId;

        CallHandler callHandler = mCallHandlersMap.get(callId);
        if (callHandler == null) {
            Log.d(LOG_TAG, "setRemoteVideoSurface CallId " + callId + " does not exist");
            return false;
        } else if (callHandler.getCall().getCallState() != CallState.Connected) {
            Log.d(LOG_TAG, "setRemoteVideoSurface CallId " + callId + " state is " + callHandler.getCall().getCallState().name() + ", cannot attach the surface now");
            return false;
        }

        // The video receiver is stopped around connecting the surface and restarted afterwards;
        // attaching only works on a Connected call.
        stopReceiver(callId, MediaType.Video);

        Log.d(LOG_TAG, "setRemoteVideoSurface attaching surface to call " + callId);
        sipService.connectRemoteSurface(callId, surfaceHolder);

        startReceiver(callId, MediaType.Video);
        return true;
    }

    /**
     * For a user, an audio request falls back to an existing video call to the same user; groups
     * get no such fallback.
     */
    private CallHandler getMostMatchExistingCallHandlerByMediaType(String contactId, MediaType mediaType) {
        CallHandler callHandler = getExistingCallHandlerByMediaType(contactId, mediaType);
        if (callHandler == null && mediaType == MediaType.Audio) {
            Contact contact = contactsService.getContact(contactId);
            if (contact instanceof User) {
                callHandler = getExistingCallHandlerByMediaType(contactId, MediaType.Video);
            }
        }

        return callHandler;
    }

    /**
     * The media type must match exactly, and with isAllowedEmergency only emergency-flagged
     * handlers count. Direct calls match RemoteID exactly; conference calls match RemoteContact
     * with _vid stripped from both sides. The last match in iteration order wins.
     */
    private CallHandler getExistingCallHandlerByMediaType(String contactId, MediaType mediaType, boolean isAllowedEmergency) {
        CallHandler existingCallHandler = null;
        for (CallHandler callHandler : mCallHandlersMap.values()) {
            if (callHandler.getCall().getMediaType() != mediaType || (isAllowedEmergency && !callHandler.getIsEmergencyCall())) {
                Logger.verbose(LOG_TAG, String.format("getExistingCallHandlerByMediaType() - skipping %s %s mediaType is different", callHandler.getCall().getCallId(), callHandler.getContactId()));
                continue;
            }

            if (!callHandler.getCall().isConference() && TextUtils.equals(callHandler.getCall().getRemoteID(), contactId)) {
                existingCallHandler = callHandler;
                Logger.verbose(LOG_TAG, String.format("getExistingCallHandlerByMediaType() - found non conference call %s %s ", callHandler.getCall().getCallId(), callHandler.getContactId()));
            } else if (callHandler.getCall() != null && callHandler.getCall().isConference() && callHandler.getCall().getRemoteContact() != null && contactId != null && TextUtils.equals(callHandler.getCall().getRemoteContact().replace("_vid", ""), contactId.replace("_vid", ""))) {
                existingCallHandler = callHandler;
                Logger.verbose(LOG_TAG, String.format("getExistingCallHandlerByMediaType() - found conference call %s %s ", callHandler.getCall().getCallId(), callHandler.getContactId()));
            }
        }
        return existingCallHandler;
    }

    /**
     * Collects every handler of any media for the remote, matching like the media-specific lookup.
     */
    private List<CallHandler> getAllCallHandlers(String remoteId) {
        List<CallHandler> result = new ArrayList<CallHandler>();

        for (CallHandler callHandler : mCallHandlersMap.values()) {
            if (!callHandler.getCall().isConference() && TextUtils.equals(callHandler.getCall().getRemoteID(), remoteId)) {
                result.add(callHandler);
            } else if (callHandler.getCall() != null && callHandler.getCall().isConference() && callHandler.getCall().getRemoteContact() != null && remoteId != null && TextUtils.equals(callHandler.getCall().getRemoteContact().replace("_vid", ""), remoteId.replace("_vid", ""))) {
                result.add(callHandler);
            }
        }
        return result;
    }

    /**
     * Both sides called each other at once and our call is still Inviting. With different media
     * our call is replaced only when it is the video one; with the same media, the side whose user
     * name is greater by NaturalStringCompare ends its own call and accepts the incoming one,
     * while the other side waits for the peer to end. Example: we are "bob", remote is "alice":
     * the comparison is positive, so we replace ours.
     */
    private void handleDuplicateCall(CallHandler existingCallHandler, IncomingCallEvent e) {
        boolean replaceCalls = false;
        MediaType existingCallMediaType = existingCallHandler.getCall().getMediaType();
        MediaType callMediaType = e.getCall().getMediaType();
        Logger.debug(LOG_TAG, "handleDuplicateCall");
        if (existingCallMediaType != callMediaType) {
            if (existingCallMediaType == MediaType.Video) {
                replaceCalls = true;
            }
        } else {
            String userName = settingsProvider.getAccountSettings().getUserName();
            if (StringUtils.NaturalStringCompare(userName, e.getCall().getRemoteID()) > 0) {
                Logger.debug(LOG_TAG, "handleDuplicateCall - replaceCalls");
                replaceCalls = true;
            }
        }
        if (!replaceCalls) {
            Logger.debug(LOG_TAG, "handleDuplicateCall - we're counting that the remote side will end the call");
            return;
        }
        Call call = existingCallHandler.getCall();
        // Duration, display name and conference flag carry over so the replacement continues the
        // same conversation.
        e.getCall().setDuration(call.getDuration());

        endCallOnMainThread(existingCallHandler);

        Logger.debug(LOG_TAG, "handleDuplicateCall - Answer incoming call");
        e.getCall().setRemoteDisplayName(call.getRemoteDisplayName());
        e.getCall().setConference(call.isConference());
        CallHandler callHandler = new CallHandler(context, callHandlerListener, sipService, e.getCall());
        mCallHandlersMap.put(callHandler.getCall().getCallId(), callHandler);
        boolean isAllowedEmergencyCallAccept = false;
        if (isEmergencyMode && TextUtils.equals(callHandler.getContactId(), emergencyCallContactId)) {
            isAllowedEmergencyCallAccept = true;
        }

        callHandler.acceptCall(getAnswerMediaType(e.getCall()), isAllowedEmergencyCallAccept);
    }

    /**
     * Ends the handler's call directly on the calling thread; the map entry is not removed here.
     */
    public void endCallOnMainThread(CallHandler callHandler) {
        Logger.debug(LOG_TAG, "handleDuplicateCall - End myCall (outgoing call)");
        callHandler.endCall();
    }

    /**
     * Re-applies the all-voice mute to every call; unmuting leaves calls of individually muted
     * contacts muted. An exception is logged and swallowed, stopping the loop at the failing call.
     */
    private  void updateCallsMuteByTheEntireVoiceMuted() {
        try {
            if (mCallHandlersMap != null) {
                for (CallHandler callHandler : mCallHandlersMap.values()) {
                    if (isEntireVoiceMuted) {
                        callHandler.muteCall(true);
                    } else {
                        String requstId = callHandler.getCall().isConference() ? callHandler.getCall().getRemoteContact() : callHandler.getCall().getRemoteID();
                        requstId = requstId.replace("_vid", "");
                        if (!isContactMuted(requstId)) {
                            callHandler.muteCall(false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "toggleAllCallsMuteCellularCall error: " + e.getMessage());
        }
    }

    /**
     * Single-call form of the same rule, for one call id that may be unknown.
     */
    private  void updateCallMuteByTheEntireVoiceMuted(String callId) {
        try {
            CallHandler callHandler = mCallHandlersMap.get(callId);
            if (callHandler != null && callHandler.getCall() != null) {
                if (isEntireVoiceMuted) {
                    callHandler.muteCall(true);
                } else {
                    String requstId = callHandler.getCall().isConference() ? callHandler.getCall().getRemoteContact() : callHandler.getCall().getRemoteID();
                    requstId = requstId.replace("_vid", "");
                    if (!isContactMuted(requstId)) {
                        callHandler.muteCall(false);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "toggleAllCallsMuteCellularCall error: " + e.getMessage());
        }
    }

    /**
     * First Connected video call in iteration order, or null.
     */
    private Call findActiveVideoCall() {
        for (CallHandler callHandler : mCallHandlersMap.values()) {
            if (callHandler.getCall().getMediaType() == MediaType.Video && callHandler.getCall().getCallState() == CallState.Connected) {
                return callHandler.getCall();
            }
        }
        return null;
    }

    /**
     * Reconnects the preview only when a preview view exists and the camera is connected; the
     * return value is always false.
     */
    private boolean switchNativeCamera(boolean isFrontCamera) {
        if (previewSurfaceHolder != null ) {
            if (nativeCameraHelper.getIsCameraConnected()) {
                 nativeCameraHelper.disconnectCamera();
                 nativeCameraHelper.connectCamera(context,  previewSurfaceHolder, isFrontCamera);
            }
        }
        return false;
    }

    /**
     * Closes all media on both legs with the given reason, then publishes an incoming None
     * transmission so the contact's talking indicator clears; the audio leg's session mute is
     * carried over.
     */
    private void forceCloseContact(String contactId, CloseReason closeReason) {
        Logger.debug(LOG_TAG, "forceCloseContact, contactId: " + contactId + " reason: " + closeReason.name());
        CallHandler callHandlerVideo = getExistingCallHandlerByMediaType(contactId, MediaType.Video);
        if (callHandlerVideo != null) {
            callHandlerVideo.closeAllMedia(closeReason);
        }

        CallHandler callHandlerAudio = getExistingCallHandlerByMediaType(contactId, MediaType.Audio);
        if (callHandlerAudio != null) {
            callHandlerAudio.closeAllMedia(closeReason);
        }
        boolean isCurrentSessionMute = false;
        if(callHandlerAudio != null){
            isCurrentSessionMute = callHandlerAudio.getIsCurrentSessionMute();
        }
        fireOnTransmissionChange(contactId, null, null, true, TransmissionType.None, false, isCurrentSessionMute);
    }

    private void stopSetRplyContactToDefaultGroupTimer() {
        Logger.debug(LOG_TAG, "stopSetRplyContactToDefaultGroupTimer");
        handler.removeCallbacks(returnToDefaultGroupRunnable);
    }

    private void startSetRplyContactToDefaultGroupTimer() {
        Logger.debug(LOG_TAG, "startSetRplyContactToDefaultGroupTimer");
        // Only RECENT_CONTACT mode with a default reply contact schedules the return; callers
        // cancel a previous one through stopSetRplyContactToDefaultGroupTimer.
        if (settingsModel != null && settingsModel.getReplyMode() == ReplyMode.RECENT_CONTACT && !TextUtils.isEmpty(settingsModel.getDefaultReplyContactId())) {
            handler.postDelayed(returnToDefaultGroupRunnable, settingsModel.getReplyModeReturnToDefaultGroupTimeout());
        }
    }

    /**
     * Reports a transmission that is not being played: Audio and Video become BusyAudio and
     * BusyVideo, other types pass through.
     */
    private void showMutedSpeakerNotification(String contactId, String activeSpeakerContactId, String activeSpeakerContactDisplayName, boolean isIncoming, TransmissionType transmissionType, boolean isFirstActivityInSession, boolean isCurrentSessionMute) {
        if (!TextUtils.equals(selectedContactId, contactId)) {
            Logger.debug(LOG_TAG, "showMutedSpeakerNotification, contactId = " + contactId);
        }

        if (transmissionType == TransmissionType.Audio) {
            transmissionType = TransmissionType.BusyAudio;
        } else if(transmissionType == TransmissionType.Video) {
            transmissionType = TransmissionType.BusyVideo;
        }

        fireOnTransmissionChange(contactId, activeSpeakerContactId, activeSpeakerContactDisplayName, isIncoming, transmissionType, isFirstActivityInSession, isCurrentSessionMute);
    }

    /**
     * Reports a transmission that won by interruption: Audio and Video become InterruptedAudio and
     * InterruptedVideo, other types pass through.
     */
    private void showInterruptedSpeakerNotification(String contactId, String activeSpeakerContactId, String activeSpeakerContactDisplayName, boolean isIncoming, TransmissionType transmissionType, boolean isFirstActivityInSession, boolean isCurrentSessionMute) {
        if (!TextUtils.equals(selectedContactId, contactId)) {
            Logger.debug(LOG_TAG, "showMutedSpeakerNotification, contactId = " + contactId);
        }

        if (transmissionType == TransmissionType.Audio) {
            transmissionType = TransmissionType.InterruptedAudio;
        } else if(transmissionType == TransmissionType.Video) {
            transmissionType = TransmissionType.InterruptedVideo;
        }

        fireOnTransmissionChange(contactId, activeSpeakerContactId, activeSpeakerContactDisplayName, isIncoming, transmissionType, isFirstActivityInSession, isCurrentSessionMute);
    }

    private boolean isNotTheFocusedContact(String contactId) {
        // if no focus - the contactId is "the focused contact"
        if (TextUtils.isEmpty(focusModeContactId)) {
            return false;
        }

        return !TextUtils.equals(focusModeContactId, contactId);
    }

    /**
     * The talker's display name comes from contacts when known, otherwise from the argument.
     * Duplicates of the recorded incoming transmission are suppressed; otherwise incoming
     * indications are played per settings and ContactTransmissionChangeEvent is posted.
     */
    private void fireOnTransmissionChange(String contactId, String activeContactId, String activeContactDisplayName, boolean isIncoming, TransmissionType transmissionType, boolean isFirstActivityInSession, boolean isCurrentSessionMute) {
        Logger.info(LOG_TAG, String.format("ContactTransmissionChanged: contact %s, Talking %s, isIncoming %s, MediaType %s", contactId, activeContactId, isIncoming, transmissionType));

        ActiveTransmission activeTransmissions = activityService.getActiveTransmissions(contactId);
        String savedTalking = activeContactDisplayName;
        Contact contact = contactsService.getContact(activeContactId);
        if (contact != null) {
            savedTalking = contact.getDisplayName();
        }

        // Check if this is the same active transmission
        // In this case, the UI is already notified and not need to be notified again.
        if (activeTransmissions != null && isIncoming && savedTalking != null && activeContactId != null &&
                TextUtils.equals(activeContactId, activeTransmissions.getActiveContactId()) &&
                TextUtils.equals(savedTalking, activeTransmissions.getActiveContactDisplayName()) &&
                transmissionType == activeTransmissions.getIncomingTransmissionType()) {
            return;
        }

        // Sound on every active incoming transmission, vibration only on the first activity of a
        // session; both are skipped when all voice or this session is muted.
        if (isIncoming && !isEntireVoiceMuted && TransmissionType.isActive(transmissionType)) {
            if (settingsProvider.getSettingsModel().isEnablePttSoundIndicationOnIncoming()) {
                if(!isCurrentSessionMute){
                    soundManager.playIncomingPtt();
                }
            }
            if (settingsProvider.getSettingsModel().isEnablePttVibrationIndicationOnIncoming() && isFirstActivityInSession) {
                if(!isCurrentSessionMute) {
                    soundManager.longVibrate();
                }
            }
        }
        Logger.info(LOG_TAG,
                String.format("ContactTransmissionChanged: notifying transmission for contact %s, activeContactId %s, displayName %s, isIncoming %s, transmissionType %s, isFirstActivityInSession %s, isCurrentSessionMute %s",
                        contactId, activeContactId, savedTalking, isIncoming, transmissionType, isFirstActivityInSession, isCurrentSessionMute));
        SdkEventBusProvider.get(EventBusType.SIP).post(new ContactTransmissionChangeEvent(contactId,
                                                                                   activeContactId,
                                                                                   savedTalking,
                                                                                   isIncoming,
                                                                                   transmissionType,
                                                                                   isFirstActivityInSession,
                                                                                   isCurrentSessionMute));
    }

    /**
     * A non-empty id must be a known, unmuted, non-camera contact, otherwise the call is ignored
     * and the previous target kept; an empty id clears the target. Each accepted change posts
     * ActivePttChangedEvent.
     */
    private void setReplyContactId(String contactId) {
        synchronized (replyModeSyncObject) {

            if (!TextUtils.isEmpty(contactId)) {
                Contact contact = contactsService.getContact(contactId);
                if (contact == null || contact.isMute() || contact.getType() == ContactType.camera) {
                    return;
                }

                replyContactId = contactId;
            } else {
                replyContactId = null;
            }
            notifyActivePtt();
        }
    }

    /**
     * Entering focus mode hangs up every non-emergency session except the focus contact's and
     * makes it the reply target unless something is selected; clearing focus only clears the
     * field.
     */
    private void updateFocusModeContactId(String contactId) {
        focusModeContactId = contactId;

        if (TextUtils.isEmpty(focusModeContactId)) {
            return;
        }

        hangupAllSessions(focusModeContactId);

        if (TextUtils.isEmpty(selectedContactId)) {
            setReplyContactId(focusModeContactId);
        }
    }

    private void updateDefaultContactId() {
        // The default is applied only outside focus mode and only when configured.
        if (!TextUtils.isEmpty(settingsModel.getDefaultReplyContactId()) && TextUtils.isEmpty(focusModeContactId)) {
            setReplyContactId(settingsModel.getDefaultReplyContactId());
        }
    }

    private void notifyActivePtt() {
        // The reply target is published without _vid, as whatever contact getContact returns for
        // it.
        String contactId = replyContactId != null ? replyContactId.replace("_vid", "") : null;
        SdkEventBusProvider.get(EventBusType.SIP).post(new ActivePttChangedEvent(contactsService.getContact(contactId)));
    }

    private boolean isContactMuted(String contactId) {
        // Empty or unknown ids count as not muted.
        Contact contact = !TextUtils.isEmpty(contactId) ? contactsService.getContact(contactId.replace("_vid", "")) : null;
        return contact != null && contact.isMute();
    }

    /**
     * Exact matching: a group's _vid leg differs from its plain id and has its PTT closed too.
     */
    private void closePttForOtherContacts(String contactId) {
        for (CallHandler callHandler : mCallHandlersMap.values()) {
            if (!callHandler.getCall().isConference() && !TextUtils.equals(callHandler.getCall().getRemoteID(), contactId)) {
                callHandler.closePtt();
            }
            if (callHandler.getCall().isConference() && !TextUtils.equals(callHandler.getCall().getRemoteContact(), contactId)) {
                callHandler.closePtt();
            }
        }
    }

    /**
     * Takes a raw List because removal events carry groups and users; non-Contact items are
     * skipped. For each removed contact, selection, focus, reply and speaker references are
     * cleared, then both normal and emergency calls to it are ended. Focus is cleared before the
     * reply fallback so the reply target cannot fall back to a removed focus contact; the fallback
     * order is focus, then default, then none.
     */
    private void handleRemoveContacts(List contacts) {
        for (Object o : contacts) {
            if (!(o instanceof Contact)) {
                continue;
            }

            final Contact c = (Contact)o;
            if (TextUtils.equals(c.getId(), selectedContactId)) {
                selectedContactId = null;
            }

            if (TextUtils.equals(c.getId(), focusModeContactId)) {
                focusModeContactId = null;
                notifyActivePtt();
            }

            if (TextUtils.equals(c.getId(), replyContactId)) {
                if (!TextUtils.isEmpty(focusModeContactId)) {
                    setReplyContactId(focusModeContactId);
                } else if (!TextUtils.isEmpty(settingsModel.getDefaultReplyContactId())) {
                    setReplyContactId(settingsModel.getDefaultReplyContactId());
                } else {
                    setReplyContactId(null);
                }
            }

            if (TextUtils.equals(c.getId(), activeSpeakerId)) {
                activeSpeakerId = null;
                activeTransmissionPriority = 0;
            }

            endCallByUserId(c.getId());
        }
    }

    /**
     * Ends normal and emergency calls on both media for the id; an empty id does nothing.
     */
    private void endCallByUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        endCall(userId, false);
        endCall(userId, true);
    }

    /**
     * The first argument is what subscribers read as the event's contactId; callers pass a contact
     * id or null.
     */
    private void fireCallPttStateChangedEvent(String callId, Call call, PttState newState, boolean isActiveSpeaker, boolean isEmergencyCall) {
        SdkEventBusProvider.get(EventBusType.SIP).post(new CallPttStateChangedEvent(callId,
                                                                              newState,
                                                                              isEmergencyCall,
                                                                              call != null ? call.getMediaType() : MediaType.None,
                                                                              null));

        // When the event concerns our own talk and a call is known, a CallTransmissionChangeEvent
        // follows: Active maps to Audio or Video, Busy to BusyAudio or BusyVideo, anything else to
        // None.
        if (isActiveSpeaker && call != null) {
            TransmissionType transmissionType = TransmissionType.None;
            if (newState == PttState.Active) {
                 transmissionType = call.getMediaType() == MediaType.Video ? TransmissionType.Video : TransmissionType.Audio;
            } else if (newState == PttState.Busy) {
                transmissionType = call.getMediaType() == MediaType.Video ? TransmissionType.BusyVideo : TransmissionType.BusyAudio;
            }
            SdkEventBusProvider.get(EventBusType.SIP).post(new CallTransmissionChangeEvent(call,
                                                                                     null,
                                                                                     null,
                                                                                     0,
                                                                                     false,
                                                                                     transmissionType,
                                                                                     false,
                                                                                     false,
                                null));
        }
    }

    /**
     * Floor arbitration for an incoming talker, under this object's monitor. Ids are normalised by
     * stripping _vid and unknown contacts are ignored.
     */
    private synchronized void onActiveSpeakerOn(String contactId,
                                                Call call,
                                                String activeSpeakerContactId,
                                                String activeSpeakerContactDisplayName,
                                                int transmissionPriority,
                                                boolean isIncoming,
                                                TransmissionType transmissionType,
                                                boolean isFirstActivityInSession,
                                                boolean isCurrentSessionMute) {
        Logger.debug(LOG_TAG, "onActiveSpeakerOn, contactId = " + contactId + ", activeSpeakerId = " + activeSpeakerId);
        if (TextUtils.isEmpty(contactId)) {
            return;
        }

        contactId = contactId.replace("_vid", "");
        Contact contact = contactsService.getContact(contactId);
        if (contact == null) {
            return;
        }

        // All voice muted: keep the talker muted and report it as busy.
        if (this.isEntireVoiceMuted) {
            muteActiveTransmissions(contactId, true);

            showMutedSpeakerNotification(contactId, activeSpeakerContactId,
                                         activeSpeakerContactDisplayName,
                                         isIncoming,
                                         transmissionType, isFirstActivityInSession, isCurrentSessionMute);
            return;
        }

        // A muted contact is silenced and releases the speaker slot if it held it; no notification
        // is sent.
        if (contact.isMute()) {
            muteActiveTransmissions(contactId, true);
            if(TextUtils.equals(contactId, activeSpeakerId)){
                activeSpeakerId = null;
                activeTransmissionPriority = 0;
            }

            return;
        }

        // An incoming talker cancels any pending return to the default reply contact.
        stopSetRplyContactToDefaultGroupTimer();

        // Outside SINGLE_CALL there is no arbitration: in RECENT_CONTACT with nothing selected the
        // talker becomes speaker and reply target, and the transmission is always reported.
        CallsMode mode = settingsModel.getCallsMode();
        if (mode != CallsMode.SINGLE_CALL) {
            if (TextUtils.isEmpty(selectedContactId) && settingsModel.getReplyMode() == ReplyMode.RECENT_CONTACT) {
                activeSpeakerId = contactId;
                activeTransmissionPriority = transmissionPriority;

                setReplyContactId(activeSpeakerId);
            }

            fireOnTransmissionChange(contactId, activeSpeakerContactId, activeSpeakerContactDisplayName, isIncoming, transmissionType, isFirstActivityInSession, isCurrentSessionMute);
            return;
        }

        boolean isSpeakerEmergency = call != null && call.isEmergency();

        // SINGLE_CALL branches, first match wins. Here: while a non-emergency talker from another
        // contact competes with a connected emergency call, it is muted and shown as busy.
        if (isEmergencyMode && !isSpeakerEmergency && isEmergencyCallConnected() && !TextUtils.equals(emergencyCallContactId, contactId)) {
            muteActiveTransmissions(contactId, true);

            showMutedSpeakerNotification(contactId, activeSpeakerContactId,
                                         activeSpeakerContactDisplayName,
                                         isIncoming,
                                         transmissionType,
                                         isFirstActivityInSession, isCurrentSessionMute);
            return;
        } else if (isNotTheFocusedContact(contactId) && !isSpeakerEmergency && !isEmergencyMode) {
            muteActiveTransmissions(contactId, true);

            showMutedSpeakerNotification(contactId, activeSpeakerContactId,
                                         activeSpeakerContactDisplayName,
                                         isIncoming,
                                         transmissionType,
                                         isFirstActivityInSession, isCurrentSessionMute);
            return;
        } else if (!isPttActive && (TextUtils.isEmpty(activeSpeakerId) || TextUtils.equals(activeSpeakerId, contactId))) {
            activeSpeakerId = contactId;
            activeTransmissionPriority = transmissionPriority;

            hangupAllSessions(contactId);

            if (!isContactMuted(contactId) && !isEntireVoiceMuted) {
                muteActiveTransmissions(activeSpeakerId, false);
            }
            if (TextUtils.isEmpty(selectedContactId) &&
                settingsModel.getReplyMode() != ReplyMode.DEFAULT_CONTACT &&
                settingsModel.getReplyMode() != ReplyMode.SELECTED_CONTACT) {
                setReplyContactId(activeSpeakerId);
            }

            fireOnTransmissionChange(contactId, activeSpeakerContactId, activeSpeakerContactDisplayName, isIncoming, transmissionType, isFirstActivityInSession, isCurrentSessionMute);
        } else if (!isPttActive && activeSpeakerId != null && !TextUtils.equals(activeSpeakerId, contactId)) {

            // Someone else holds the floor and we are not talking: priority decides against the
            // current speaker.
            handlePriorityInterruption(activeSpeakerId, contactId, activeSpeakerContactId, activeSpeakerContactDisplayName, transmissionPriority, isIncoming, transmissionType, isFirstActivityInSession, isCurrentSessionMute);

        } else if (isPttActive && TextUtils.equals(replyContactId, contactId)) {
            // Talk on the contact we are transmitting to: a non-group speaker elsewhere is closed
            // as Busy, a group speaker is left alone, and the talker takes the floor.
            Contact activeSpeaker = activeSpeakerId != null ? contactsService.getContact(activeSpeakerId.replace("_vid", "")) : null;
            if (activeSpeaker != null && !(activeSpeaker instanceof Group) && !TextUtils.equals(activeSpeakerId, contactId)) {
                forceCloseContact(activeSpeakerId, CloseReason.Busy);
            }

            activeSpeakerId = contactId;
            activeTransmissionPriority = transmissionPriority;

            if (!isContactMuted(contactId)) {
                muteActiveTransmissions(activeSpeakerId, false);
            }

            fireOnTransmissionChange(contactId, activeSpeakerContactId, activeSpeakerContactDisplayName, isIncoming, transmissionType, isFirstActivityInSession, isCurrentSessionMute);
        } else if (isPttActive && TextUtils.equals(replyContactId, SipAddressUtils.stripUri(activeSpeakerContactId, true, true))) {
            muteActiveTransmissions(replyContactId, true);

            activeSpeakerId = contactId;
            activeTransmissionPriority = transmissionPriority;

            if (!isContactMuted(contactId)) {
                muteActiveTransmissions(activeSpeakerId, false);
            }

            if (TextUtils.isEmpty(selectedContactId) &&
                    settingsModel.getReplyMode() != ReplyMode.DEFAULT_CONTACT &&
                    settingsModel.getReplyMode() != ReplyMode.SELECTED_CONTACT) {
                setReplyContactId(activeSpeakerId);
            }

            fireOnTransmissionChange(contactId, activeSpeakerContactId, activeSpeakerContactDisplayName, isIncoming, transmissionType, isFirstActivityInSession, isCurrentSessionMute);
        } else if (isPttActive && !TextUtils.equals(replyContactId, contactId)) {
            handlePriorityInterruption(replyContactId, contactId, activeSpeakerContactId, activeSpeakerContactDisplayName, transmissionPriority, isIncoming, transmissionType, isFirstActivityInSession, isCurrentSessionMute);
        }
    }

    /**
     * Unknown contacts are ignored. In SINGLE_CALL a contact that was not the speaker is unmuted,
     * which undoes the muting applied when it lost the floor, unless it is muted, outside focus or
     * all voice is muted. The speaker itself releases the slot and is unmuted; in RECENT_CONTACT
     * with nothing selected and no PTT the reply target returns to the default after the timeout.
     * Other modes only release the slot.
     */
    private void onActiveSpeakerOff(String speakerId) {
        Logger.debug(LOG_TAG, "onActiveSpeakerOff, contactId = " + speakerId + ", activeSpeakerId = " + activeSpeakerId);
        Contact contact = contactsService.getContact(speakerId != null ? speakerId.replace("_vid", "") : speakerId);
        if (contact == null) {
            return;
        }

        CallsMode mode = settingsModel.getCallsMode();
        if (mode == CallsMode.SINGLE_CALL) {
            if (!TextUtils.equals(speakerId, activeSpeakerId)) {
                boolean isEmitImContact = isContactMuted(speakerId);
                boolean isNotTheFocusedContact = isNotTheFocusedContact(speakerId);
                if (!isEmitImContact && !isNotTheFocusedContact && !isEntireVoiceMuted) {
                    muteActiveTransmissions(speakerId, false);
                }
            } else { // speakerId is the active speaker
                activeSpeakerId = null;
                activeTransmissionPriority = 0;
                if (!isContactMuted(speakerId) && !isEntireVoiceMuted) {
                    muteActiveTransmissions(speakerId, false);
                }

                if (!isPttActive && selectedContactId == null &&
                        settingsModel.getReplyMode() == ReplyMode.RECENT_CONTACT) {
                    startSetRplyContactToDefaultGroupTimer();
                }
            }

        } else {
            if (TextUtils.equals(speakerId, activeSpeakerId)) {
                activeSpeakerId = null;
                activeTransmissionPriority = 0;

                if (!isPttActive && selectedContactId == null &&
                        settingsModel.getReplyMode() == ReplyMode.RECENT_CONTACT) {
                    startSetRplyContactToDefaultGroupTimer();
                }
            }
        }
    }

    private boolean handlePriorityInterruption(String contactId,
                                               String contactIdAfterInterruption,
                                               String activeSpeakerContactId,
                                               String activeSpeakerContactDisplayName,
                                               int transmissionPriority, boolean isIncoming, TransmissionType transmissionType, boolean isFirstActivityInSession, boolean isCurrentSessionMute) {

        // Our side's priority: while we hold PTT, the reply target's conference priority or else
        // the account priority, and 0 when no call to it exists; otherwise the current speaker's
        // priority; otherwise 0.
        String priorityContactId;
        int myPriority = 0;
        if (isPttActive) {
            priorityContactId = replyContactId;
            CallHandler callHandler = getExistingCallHandler(priorityContactId);
            if (callHandler != null) {
                if (callHandler.getIsConference()) {
                    myPriority = callHandler.getContactPriority();
                } else {
                    myPriority = settingsProvider.getAccountSettings().getPriority();
                }
            }
        } else if (!TextUtils.isEmpty(activeSpeakerId)) {
            myPriority = activeTransmissionPriority;
            priorityContactId = activeSpeakerId;
        } else {
            myPriority = 0;
            priorityContactId = "";
        }

        // Only a strictly greater priority interrupts. Example: current 5 against newcomer 5
        // loses; 6 wins.
        boolean priorityInterrupt = transmissionPriority > myPriority;

        if (!priorityInterrupt) {
            // Losing: every session except the priority holder's, including the newcomer's, is
            // hung up and the newcomer is shown as busy.
            hangupAllSessions(priorityContactId);

            showMutedSpeakerNotification(contactIdAfterInterruption,
                                         activeSpeakerContactId,
                                         activeSpeakerContactDisplayName,
                                         isIncoming,
                                         transmissionType,
                                         isFirstActivityInSession, isCurrentSessionMute);
        } else {
            // Winning: the first argument's media is closed as Interrupted, the newcomer becomes
            // speaker, other sessions are hung up, and in RECENT_CONTACT mode with nothing
            // selected it becomes the reply target.
            forceCloseContact(contactId, CloseReason.Interrupted);

            activeSpeakerId = contactIdAfterInterruption;
            activeTransmissionPriority = transmissionPriority;

            hangupAllSessions(activeSpeakerId);
            if (TextUtils.isEmpty(selectedContactId) &&
                    settingsModel.getReplyMode() != ReplyMode.DEFAULT_CONTACT &&
                    settingsModel.getReplyMode() != ReplyMode.SELECTED_CONTACT) {
                setReplyContactId(activeSpeakerId);
            }

            showInterruptedSpeakerNotification(activeSpeakerId,
                                               activeSpeakerContactId,
                                               activeSpeakerContactDisplayName,
                                               isIncoming,
                                               transmissionType,
                                               isFirstActivityInSession,
                                               isCurrentSessionMute);
        }

        return priorityInterrupt;
    }

    private void onPttPressed(CallHandler callHandler, MediaType mediaType) {
        // A handler and a target (selection or reply contact) are required, otherwise the error
        // sound plays and nothing is requested.
        if (callHandler == null || (selectedContactId == null && TextUtils.isEmpty(replyContactId))) {
            if (callHandler == null) {
                Logger.error(LOG_TAG, "onPttPressed() - null callHandler");
            } else {
                Logger.error(LOG_TAG, String.format("onPttPressed() - selectedContactId %s, replyContactId %s", selectedContactId, replyContactId));
            }
            soundManager.playErrorSound();
            return;
        }

        Logger.info(LOG_TAG, String.format("onPttPressed() - contact %s, mediaType %s", callHandler.getContactId(), mediaType));
        isPttActive = true;

        stopSetRplyContactToDefaultGroupTimer();

        // The pending sound plays before the floor request, when enabled in settings.
        if (settingsProvider.getSettingsModel().isEnablePttSoundIndicationOnOut()) {
            soundManager.playPendingPttSound();
        }

        if (callHandler.getCall() == null) {
            Logger.error(LOG_TAG, String.format("onPttPressed() - contact %s, callHandler.getCall() is null", callHandler.getContactId()));
            SdkEventBusProvider.get(EventBusType.SIP).post(new CallPttStateChangedEvent(callHandler.getContactId(), PttState.Error, false, mediaType, null));
        } else {
            Logger.error(LOG_TAG, "onPttPressed() - contact %s, calling openPtt");
            // Requests the floor, with video when the media is Video; a handler without a call
            // publishes Error instead.
            callHandler.openPtt(mediaType == MediaType.Video);
        }
    }

    /**
     * In RECENT_CONTACT mode with a reply target, nothing selected and nobody speaking, the reply
     * target returns to the default after the timeout.
     */
    private void onPttReleased() {
        isPttActive = false;

        Logger.debug(LOG_TAG, "onPttReleased, replyContactId = " + replyContactId);

        if (replyContactId != null && selectedContactId == null && activeSpeakerId == null &&
                settingsModel.getReplyMode() == ReplyMode.RECENT_CONTACT) {
            startSetRplyContactToDefaultGroupTimer();
        }
    }

    private void fireEmergencyCallStateChangeEvent(CallHandler callHandler, CallState callState) {
        // Only the emergency-flagged handler of the current emergency contact reports; connected
        // is true only for Connected.
        if (callHandler == null || !callHandler.getIsEmergencyCall() || !TextUtils.equals(callHandler.getContactId(), emergencyCallContactId)) {
            return;
        }

        Log.i(LOG_TAG, String.format("emergency call to %s state: %s", callHandler.getContactId(), callState.toString()));

        boolean isEmergencyCallConnected = callState == CallState.Connected;
        String emergencyCallContactDisplayName = getEmergencyCallContactDisplayName();
        SdkEventBusProvider.get(EventBusType.SIP).post(new EmergencyCallStateChangeEvent(emergencyCallContactId, emergencyCallContactDisplayName, isEmergencyCallConnected));
    }

    private void initiateEmergencyCall() {
        // Default redial delay of 3000 ms.
        initiateEmergencyCall(3000);
    }

    private synchronized void initiateEmergencyCall(int timeInMillis) {
        // Any pending retry is replaced, so only one is ever queued.
        handler.removeCallbacks(emergencyCallRunnable);

        handler.postDelayed(emergencyCallRunnable, timeInMillis);
    }

    private void hangupAllSessions() {
        hangupAllSessions("");
    }

    /**
     * Emergency calls and the excluded contact, by exact id, are skipped; an empty exclusion
     * normally excludes nothing. A finished session that belonged to the active speaker first
     * reports speaker-off and a None transmission. Removing entries while iterating the
     * ConcurrentHashMap is allowed.
     */
    private void hangupAllSessions(String contactIdToExclude) {
        for (CallHandler callHandler : mCallHandlersMap.values()) {
            String callId = callHandler.getCall().getCallId();
            if (callHandler.getIsEmergencyCall() || TextUtils.equals(callHandler.getContactId(), contactIdToExclude)) {
                continue;
            }

            if (TextUtils.equals(activeSpeakerId, callHandler.getContactId())) {
                String localActiveSpeakerId = activeSpeakerId;
                onActiveSpeakerOff(localActiveSpeakerId);

                fireOnTransmissionChange(localActiveSpeakerId, localActiveSpeakerId, "", true, TransmissionType.None, false, false);
            }

            callHandler.finish();
            mCallHandlersMap.remove(callId);
        }
    }

    private void notifyCommunicationState(boolean inCommunication) {
        // A pending off notice is always cancelled first. On is posted at once; off is delayed
        // 1000 ms so a new call within that second cancels it.
        handler.removeCallbacks(notifyNoCommunicationRunnable);
        if (inCommunication) {
            Logger.info(LOG_TAG, "Notifying in communication true");
            SdkEventBusProvider.get(EventBusType.SIP).post(new InCommunicationEvent(true));
        } else {
            handler.postDelayed(notifyNoCommunicationRunnable, 1000);
        }
    }

    /**
     * Priority 1 with cancelEventDelivery consumes the event so lower-priority subscribers never
     * see it; EventBus allows cancelling only from a subscriber running on the posting thread.
     */
    @Subscribe(priority = 1)
    public void onEvent(IncomingCallEvent e) {
        Logger.debug(LOG_TAG,"incomingCall");
        SdkEventBusProvider.get(EventBusType.SIP).cancelEventDelivery(e);
        // The whole decision runs under this object's monitor, shared with the synchronized
        // methods.
        synchronized (this) {
            CallHandler existingCall = getExistingCallHandler(e.getCall());
            // A related handler whose call SipService no longer knows is finished and removed, so
            // the new call is treated as unrelated.
            if( existingCall != null) { // if there is existing handler check if it still exists in call ids in lib
                Call call = existingCall.getCall();
                if (call != null && !sipService.callExists(call.getCallId())) {
                    existingCall.finish();
                    mCallHandlersMap.remove(existingCall.getCall().getCallId());
                    existingCall = null;
                }
            }
            // A remote id on a conference factory marks the call as conference, named after its
            // RemoteContact.
            boolean isConference = contactsService.isConferenceFactory(e.getCall().getRemoteID());
            e.getCall().setConference(isConference);
            if (isConference) {
                e.getCall().setRemoteDisplayName(e.getCall().getRemoteContact());
            }
            CallHandler callHandler = new CallHandler(context, callHandlerListener, sipService, e.getCall());
            // Rejection checks in order: all voice muted, unknown contact, timed selection of
            // another contact, emergency mode with a non-emergency contact, outside focus, muted
            // contact.
            if (isEntireVoiceMuted) {
                callHandler.rejectCall();
                return;
            }
            String contactId = callHandler.getContactId();
            if(contactId != null) {
                contactId = contactId.replace("_vid", "");
            }

            Contact contact = contactsService.getContact(contactId);
            if (contact == null) {
                callHandler.rejectCall();
                SdkEventBusProvider.get(EventBusType.GENERAL).postAsync(new TraceEvent("incoming call from unknown contact " + contactId));
                return;
            }

            if (blockTransmissionsWhileSelectedContact && !TextUtils.equals(selectedContactId, contactId)) {
                callHandler.rejectCall();
                return;
            }

            if (isEmergencyMode && !TextUtils.equals(emergencyCallContactId, contactId)) {
                callHandler.rejectCall();
                return;
            }

            boolean isNotTheFocusedContact = !TextUtils.isEmpty(getCurrentFocusContactId()) && !TextUtils.equals(getCurrentFocusContactId(), contactId);
            if (isNotTheFocusedContact || isEntireVoiceMuted) {
                callHandler.rejectCall();
                return;
            }

            if (contact.isMute()) {
                callHandler.rejectCall();
                SdkEventBusProvider.get(EventBusType.GENERAL).postAsync(new TraceEvent("incoming call from muted contact " + contactId));
                return;
            }

            // The first session turns the in-communication state on.
            if (mCallHandlersMap.size() == 0) {
                notifyCommunicationState(true);
            }

            // In SINGLE_CALL, floor arbitration may reject the call before it is registered.
            if (settingsModel.getCallsMode() == CallsMode.SINGLE_CALL) {
                if(handleTransmissionChange(callHandler)){
                    return;
                }
            }
            if (existingCall == null) {
                // Regular Call
                Logger.debug(LOG_TAG,"IncomingCallEvent: Regular Call, event.RemoteID = " + e.getCall().getRemoteID());
                Logger.debug(LOG_TAG,"IncomingCallEvent: Regular Call, event.MediaType = " + e.getCall().getMediaType());
                // No related call: register and answer.
                mCallHandlersMap.put(e.getCall().getCallId(), callHandler);

                answer(callHandler, e);
            } else if ( (existingCall.getCall().getCallState() == CallState.Dropping) || (existingCall.getCall().getCallState() == CallState.Disconnected) ){
                CallHandler newCallHandler = new CallHandler(context, callHandlerListener, sipService, e.getCall());
                newCallHandler.rejectCall();
            } else if (existingCall.getCall().getCallState() == CallState.Inviting) {
                // Duplicate Call
                handleDuplicateCall(existingCall, e);
            } else {
                // Audio upgraded to video: the video call is registered and accepted. Conference
                // and emergency audio calls are always ended; otherwise the old call ends only
                // without PTT in progress. When a PTT in progress is cut off, Error is published
                // for it.
                if (existingCall.getCall().getMediaType() == MediaType.Audio && e.getCall().getMediaType() == MediaType.Video) {
                    // Answer new video call, and hang up the old call unless it has an active PTT to keep
                    mCallHandlersMap.put(e.getCall().getCallId(), callHandler);
                    callHandler.acceptCall();

                    boolean isPttActive = existingCall.getCall().getPttState() == PttState.Active || existingCall.getCall().getPttState() == PttState.Pending;

                    boolean shouldEndOldCall = isConference || existingCall.getIsEmergencyCall() || existingCall.getCall() == null || !isPttActive;

                    if (shouldEndOldCall) {
                        if (isPttActive) {
                            fireCallPttStateChangedEvent(existingCall.getContactId(), existingCall.getCall(), PttState.Error, existingCall.getCall().getPttState() == PttState.Active, existingCall.getIsEmergencyCall());
                        }
                        existingCall.endCall();
                    }
                } else {
                    // Any other replacement: the new call inherits duration and display name,
                    // takes over the emergency flag from the old one in emergency mode, and is
                    // accepted; the old call is ended after an in-progress PTT is reported as
                    // Error.
                    e.getCall().setDuration(existingCall.getCall().getDuration());
                    e.getCall().setRemoteDisplayName(existingCall.getCall().getRemoteDisplayName());
                    callHandler = new CallHandler(context, callHandlerListener, sipService, e.getCall());

                    if (isEmergencyMode && TextUtils.equals(existingCall.getContactId(), emergencyCallContactId)) {
                        callHandler.setEmergencyCall();
                        existingCall.cancelEmergencyCall();
                    }

                    mCallHandlersMap.put(callHandler.getCall().getCallId(), callHandler);
                    callHandler.acceptCall();

                    if (existingCall.getCall() != null && (existingCall.getCall().getPttState() == PttState.Active || existingCall.getCall().getPttState() == PttState.Pending)) {
                        fireCallPttStateChangedEvent(existingCall.getContactId(), existingCall.getCall(), PttState.Error, existingCall.getCall().getPttState() == PttState.Active, existingCall.getIsEmergencyCall());
                    }
                    existingCall.endCall();
                }
            }
        }
    }

    /**
     * Returns true when it rejected the call. The session counts as active if it names a last
     * speaker or carries an X-Ptt-Request header. If we talk to someone else or another contact
     * speaks, a passive session is rejected and an active one must win handlePriorityInterruption,
     * which also updates speaker state. With the floor free, an active session hangs up all
     * others.
     */
    private boolean handleTransmissionChange(CallHandler callHandler) {
        boolean isActiveSpeaker = !TextUtils.isEmpty(activeSpeakerId);
        boolean isActiveTransmission = !TextUtils.isEmpty(callHandler.getLastActiveSpeakerName());
        String contactId = callHandler.getContactId();
        if(!isActiveTransmission && callHandler.getCall().getHeaderExtensions().get("X-Ptt-Request") != null) {
            isActiveTransmission = true;
        }
        if (isActiveSpeaker || isPttActive) {
            boolean shouldCheckPriority = false;
            if (isPttActive && !TextUtils.equals(replyContactId, contactId)) {
                Logger.info(LOG_TAG, contactId + ": handleTransmissionChange incoming session while active PTT to: " + replyContactId);
                shouldCheckPriority = true;
            } else if (!TextUtils.equals(activeSpeakerId, callHandler.getContactId())) {
                Logger.info(LOG_TAG, contactId + ": handleTransmissionChange incoming session while active speaker is: " + activeSpeakerId);
                shouldCheckPriority = true;
            }
            if (shouldCheckPriority) {
                if(!isActiveTransmission) {
                    Logger.info(LOG_TAG, contactId + ": handleTransmissionChange incoming session has no active transmission, rejecting it");
                    callHandler.rejectCall(true);
                    return true;
                }
                Logger.info(LOG_TAG, contactId + ": handleTransmissionChange incoming session has active transmission, check priority");
                TransmissionType transmissionType = callHandler.getMediaType() == MediaType.Video? TransmissionType.Video:TransmissionType.Audio;
                boolean result = handlePriorityInterruption(activeSpeakerId, callHandler.getContactId(), callHandler.getLastActiveSpeaker(), callHandler.getLastActiveSpeakerName(), callHandler.getContactPriority(), true, transmissionType, true, false);
                if(!result) {
                    Logger.info(LOG_TAG, contactId + ": handleTransmissionChange incoming session priority is lower, rejecting it");
                    callHandler.rejectCall(true);
                    return true;
                }
                Logger.info(LOG_TAG, contactId + ": handleTransmissionChange incoming session priority is higher, continue execution");
            }
        } else {
            Logger.info(LOG_TAG, contactId + ": handleTransmissionChange incoming session, no active speaker or active PTT, incoming transmission: " + isActiveTransmission);
            if (isActiveTransmission) {
                Logger.info(LOG_TAG, contactId + ": handleTransmissionChange hangup other sessions");
                hangupAllSessions(callHandler.getContactId());
            }
        }
        return false;
    }

    @Subscribe(priority = 9)
    public void onEvent(CallStateChangedEvent e) {
        // A call connecting while all voice is muted is muted again; calls not tracked here are
        // ignored by the helper.
        if (e.getCall() != null && e.getCall().getCallState() == CallState.Connected && isEntireVoiceMuted) {
            updateCallMuteByTheEntireVoiceMuted(e.getCall().getCallId());
        }
        if (e.getCall() == null || TextUtils.isEmpty(e.getCall().getCallId())) {
            return;
        }
        CallHandler callHandler = mCallHandlersMap.get(e.getCall().getCallId());
        if (callHandler == null) {
            return;
        }
        if (callHandler.getIsEmergencyCall()) {
            fireEmergencyCallStateChangeEvent(callHandler, e.getState());
        }

        e.getCall().setConference(callHandler.getCall().isConference());
        String contactId = callHandler.getContactId().replace("_vid", "");

        Call call = callHandler.getCall();
        e.getCall().setConference(call.isConference());

        // Connected: mute a muted contact, start the RTCP check, and attach the stored remote
        // surface when this is video for the contact it was meant for.
        if (e.getState() == CallState.Connected) {
            if (isContactMuted(contactId)) {
                muteActiveTransmissions(contactId, true);
            }
            startRtcpTimer();

            if (e.getCall().getMediaType() == MediaType.Video && (remoteSurfaceHolder != null) &&
                    TextUtils.equals(callHandler.getContactId().replace("_vid",""), remoteSurfaceAttachedToContactId)) {
                Log.d(LOG_TAG, "CallStateChangedEvent connected - calling setRemoteVideoSurface");
                connectRemoteSurfaceToCall(call.getCallId(), remoteSurfaceHolder);
            }
        } else if (e.getState() == CallState.Disconnected || e.getState() == CallState.Dropping) {
            // contains on a ConcurrentHashMap tests values, so this matches the handler itself.
            // Speaker-off and a None transmission are published before the entry is removed.
            if (mCallHandlersMap.contains(callHandler)) {
                onActiveSpeakerOff(contactId);

                fireOnTransmissionChange(contactId, contactId, "", true, TransmissionType.None, false, false);

                mCallHandlersMap.remove(e.getCall().getCallId());
            }
            // Last call gone: queue the off notice, close PTT and stop the RTCP check.
            if (mCallHandlersMap.size() == 0) {
                notifyCommunicationState(false);

                closeAllCallsPtt();
                stoptRtcpTimer();
            }

            Log.d(LOG_TAG, "CallStateChangedEvent disconnected");
            // When the tracked emergency call ends during emergency mode, a redial is queued in 3
            // s.
            if (isEmergencyMode && TextUtils.equals(emergencyCallId, callHandler.getCall().getCallId())) {
                initiateEmergencyCall();
                Logger.info(LOG_TAG, String.format("emergency call to %s will be initialize in 3000 milliseconds", emergencyCallContactId));
            }
        }
    }

    @Subscribe(priority = 9)
    public void onEvent(CallMediaStateChangedEvent e) {
        // Attaches the stored remote surface once video media appears on the call of the contact
        // it was meant for.
        Logger.debug(LOG_TAG, "CallMediaStateChangedEvent: MediaType = " + e.getCall().getMediaType().name());
        CallHandler callHandler = mCallHandlersMap.get(e.getCall().getCallId());
        if (callHandler == null){
            return;
        }
        e.getCall().setConference(callHandler.getCall().isConference());
        if (e.getMediaState() == MediaState.Video && (remoteSurfaceHolder != null) &&
                TextUtils.equals(e.getCall().getRemoteID().replace("_vid",""), remoteSurfaceAttachedToContactId)) {
            connectRemoteSurfaceToCall(e.getCall().getCallId(), remoteSurfaceHolder);
        }
    }

    /**
     * Headset events carry the raw press or release, not a toggle.
     */
    @Subscribe
    public void onEvent(ExternalPttEvent e) {
        setExternalPttPressed(e.isPressed);
    }

    /**
     * Priority 10 runs this before lower-priority subscribers. Error plays the error sound except
     * for the emergency contact's emergency call and blocks the close sound; Busy and Interrupted
     * play their sounds. All three end our PTT.
     */
    @Subscribe(priority = 10)
    public void onEvent(CallPttStateChangedEvent e) {
        if (e.State == PttState.Error) {
            if (!e.isEmergencyCall || !TextUtils.equals(e.contactId, emergencyCallContactId)) {
                soundManager.playErrorSound();
            }
            externalPttError = true;
            isPttActive = false;
        } else if (e.State == PttState.Busy) {
            soundManager.playBusyPttSound();
            externalPttError = false;
            isPttActive = false;
        } else if (e.State == PttState.Interrupted) {
            soundManager.playInterruptionSound();
            externalPttError = false;
            isPttActive = false;
        } else if (e.State == PttState.Active || e.State == PttState.Locked) {
            CallsMode mode = settingsModel.getCallsMode();
            if (mode == CallsMode.SINGLE_CALL) {
                if (activeSpeakerId != null && !TextUtils.equals(activeSpeakerId, e.contactId)) {
                    boolean isEmitImContact = isContactMuted(activeSpeakerId);
                    if (!isEmitImContact) {
                        muteActiveTransmissions(e.contactId, false);
                    }
                    if(!TextUtils.isEmpty(activeSpeakerId)) {
                        Contact contact = contactsService.getContact(activeSpeakerId.replace("_vid", ""));
                        // a group is only muted, any other contact is closed
                        if (contact != null) {
                            if (!(contact instanceof Group)) {
                                forceCloseContact(activeSpeakerId, CloseReason.Interrupted);
                            } else {
                                muteActiveTransmissions(activeSpeakerId, true);
                            }
                        }
                    }

                    activeSpeakerId = null;
                    activeTransmissionPriority = 0;
                }
            }

            soundManager.playOpenPttSound();
            externalPttError = false;
        }
    }

    /**
     * Sticky, so the last settings arrive on registration. The RTCP check follows its setting,
     * focus changes are applied, and the default reply contact is reapplied in DEFAULT_CONTACT and
     * RECENT_CONTACT modes.
     */
    @Subscribe(sticky = true)
    public void onEvent(SettingsChangedEvent ev) {
        settingsModel = ev.getNewSettingsModel();
        if (ev.getOldSettingsModel().isEnabledRtcpTimeOut() != ev.getNewSettingsModel().isEnabledRtcpTimeOut()) {
            if (ev.getNewSettingsModel().isEnabledRtcpTimeOut() && mCallHandlersMap.size() > 0) {
                startRtcpTimer();
            } else {
                stoptRtcpTimer();
            }
        }

        if (!TextUtils.equals(ev.getNewSettingsModel().getFocusModeContactId(), ev.getOldSettingsModel().getFocusModeContactId())) {
            updateFocusModeContactId(ev.getNewSettingsModel().getFocusModeContactId());
        }

        if (settingsModel.getReplyMode() == ReplyMode.DEFAULT_CONTACT) {
            updateDefaultContactId();
        } else if (settingsModel.getReplyMode() == ReplyMode.RECENT_CONTACT) {
            updateDefaultContactId();

            // In RECENT_CONTACT, a reply target that was the old default is cleared when the
            // default is removed and no focus is set.
            if (!TextUtils.isEmpty(replyContactId) &&
                    TextUtils.equals(replyContactId, ev.getOldSettingsModel().getDefaultReplyContactId()) && TextUtils.isEmpty(ev.getNewSettingsModel().getDefaultReplyContactId()) &&
                    TextUtils.isEmpty(ev.getNewSettingsModel().getFocusModeContactId())) {
                setReplyContactId(null);
            }
        }
    }

    @Subscribe(priority = 9)
    public void onEvent(AirplaneModeChangedEvent e) {
        // Entering airplane mode hangs up every non-emergency session; leaving it does nothing.
        if (!e.isInAirplaneMode) {
            return;
        }
        if(mCallHandlersMap == null){
            return;
        }
        hangupAllSessions();
    }

    @Subscribe
    public void onEvent(RestartingSipEvent e){
        Log.d(LOG_TAG,"RestartingSipEvent received");
        // A SIP restart hangs up every non-emergency session and queues the off notice.
        hangupAllSessions();
        notifyCommunicationState(false);
    }

    @Subscribe
    public void onEvent(CallTransmissionChangeEvent e) {
        // Echoes of our own talk are ignored, judged by the stripped talker id matching our
        // contact.
        String activeContactId = SipAddressUtils.stripUri(e.getActiveContactId(), true, true);
        Contact myContact = contactsService.getMyContact();
        if( myContact != null && TextUtils.equals(myContact.getId(), activeContactId)){
            // in case we are talking, do not handle the call activity
            return;
        }
        String contactId = e.getCall().isConference() ? e.getCall().getRemoteContact() : e.getCall().getRemoteID();
        contactId = contactId.replace("_vid", "");

        // Incoming: active talk switches audio to communication mode and goes through arbitration;
        // None releases the speaker and is reported.
        if (e.isIncoming()) {
            if (isEntireVoiceMuted) {
                muteActiveTransmissions(contactId, true);
            }
            if (e.getTransmissionType() != TransmissionType.None) {
                soundManager.setAudioManagerCommunicationMode(true, isPttActive);
                onActiveSpeakerOn(contactId,
                                  e.getCall(),
                                  e.getActiveContactId(),
                                  e.getActiveContactDisplayName(),
                                  e.getPriority(),
                                  true,
                                  e.getTransmissionType(),
                                  e.isFirstActivityInSession(),
                                  e.isCurrentSessionMuted());
            } else {
                onActiveSpeakerOff(contactId);

                fireOnTransmissionChange(contactId, e.getActiveContactId(), e.getActiveContactDisplayName(), true, e.getTransmissionType(), false, e.isCurrentSessionMuted());
            }
        } else {
            // Outgoing video moves the preview from the native camera to the SIP call with the
            // current rotation; outgoing None detaches the SIP preview if video ended and
            // reconnects the native preview.
            if (e.getCall() != null) {
                if (e.getTransmissionType() == TransmissionType.Video) {
                    nativeCameraHelper.disconnectCamera();
                    int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                    sipService.connectPreviewTextureView(e.getCall().getCallId(), previewSurfaceHolder, rotation);
                } else if (e.getTransmissionType() == TransmissionType.None) {
                    if (e.getCloseMediaType() == MediaType.Video) {
                        sipService.disconnectPreviewSurface(e.getCall().getCallId());
                    }
                    connectPreviewTextureView(previewSurfaceHolder);
                }
            }
            fireOnTransmissionChange(contactId, e.getActiveContactId(), e.getActiveContactDisplayName(), false, e.getTransmissionType(), false, e.isCurrentSessionMuted());
        }
    }

    @Subscribe(sticky = true)
    public void onEvent(RegistrationStateChangedEvent e) {
        // Terminated: release the speaker, end the emergency calls and report the emergency call
        // as disconnected.
        if (e.RegisterState == RegisterState.Terminated) {
            if (!TextUtils.isEmpty(activeSpeakerId)) {
                onActiveSpeakerOff(activeSpeakerId);
            }
            if (isEmergencyMode && !TextUtils.isEmpty(emergencyCallContactId)) {
                endCall(emergencyCallContactId, true);
                String emergencyCallContactDisplayName = getEmergencyCallContactDisplayName();
                SdkEventBusProvider.get(EventBusType.SIP).post(new EmergencyCallStateChangeEvent(emergencyCallContactId, emergencyCallContactDisplayName, false));
            }
        }

        // The reply target is republished on every registration change.
        notifyActivePtt();

        // Registered again in emergency mode: redial the emergency call at once.
        if (sipService.getRegisterationState() == RegisterState.Registered && isEmergencyMode) {
            initiateEmergencyCall(0);
        }
    }

    @Subscribe
    public void onEvent(ContactsDetailsUpdateEvent e) {
        // Republishes the reply target only when it is among the updated contacts, matched by
        // exact id.
        if (TextUtils.isEmpty(replyContactId)) {
            return;
        }

        for (String contactId : e.updateContactKeys) {
            if (TextUtils.isEmpty(contactId)) {
                continue;
            }

            if (TextUtils.equals(replyContactId, contactId)) {
                notifyActivePtt();
                return;
            }
        }
    }

    @Subscribe
    public void onEvent(ContactsRemovedEvent e) {
        // Nothing to do when neither a selection nor a reply target exists.
        if (TextUtils.isEmpty(selectedContactId) && TextUtils.isEmpty(replyContactId)) {
            return;
        }

        handleRemoveContacts(e.RemovedGroups);
        handleRemoveContacts(e.RemovedUsers);
    }

    @Subscribe
    public void onEvent(ContactsChangedEvent e) {
        // The first contact load applies the focus contact, or the default reply contact when no
        // focus is set, once settings exist.
        if (!initialContactsLoaded) {
            initialContactsLoaded = true;
            if (settingsModel != null) {
                if (!TextUtils.isEmpty(settingsModel.getFocusModeContactId())) {
                    updateFocusModeContactId(settingsModel.getFocusModeContactId());
                } else {
                    updateDefaultContactId();
                }
            }
        }

        notifyActivePtt();
    }

    @Subscribe
    public void onEvent(AccountLoadedEvent e) {
        // The emergency contact comes from the account; without one both fields are cleared.
        String oldEmergencyContactId = emergencyCallContactId;
        if (e.getAccount() != null && e.getAccount().getEmergencyContact() != null && !TextUtils.isEmpty(e.getAccount().getEmergencyContact().getId())) {
            emergencyCallContactId = e.getAccount().getEmergencyContact().getId();
            emergencyCallContactDisplayName = e.getAccount().getEmergencyContact().getDisplayName();
        } else {
            emergencyCallContactId = null;
            emergencyCallContactDisplayName = null;
        }

        // In emergency mode a changed contact ends the old contact's emergency calls and dials the
        // new one.
        if (isEmergencyMode && !TextUtils.equals(oldEmergencyContactId, emergencyCallContactId)) {
            if (!TextUtils.isEmpty(oldEmergencyContactId)) {
                endCall(oldEmergencyContactId, true);
            }

            if (!TextUtils.isEmpty(emergencyCallContactId)) {
                emergencyCall();
            }
        }
    }
}
