/*
 * Contract for the SIP stack that SipService drives. SipService calls init once with a context,
 * and calls setConfig with the settings model and account settings before refreshRegistration.
 * Calls, media streams, surfaces, camera and DTMF are then addressed by a call id string.
 * SipService treats the boolean results as success flags and forwards most methods unchanged,
 * substituting null, false, 0 or a fallback enum value when it has no adapter.
 */
package com.pelberen.sdk.services.sip;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.pelberen.sdk.models.AccountSettings;
import com.pelberen.sdk.models.MediaChannelState;
import com.pelberen.sdk.models.SettingsModel;
import com.pelberen.sdk.models.sip.Call;
import com.pelberen.sdk.models.sip.CallExtensionsMap;
import com.pelberen.sdk.models.sip.MediaType;
import com.pelberen.sdk.models.sip.RegisterState;

public interface ISipAdapter {

    boolean init(final Context context);

    boolean unregister();

    /**
     * SipService passes true on register() and on the backup refresh after a reconnect, and false
     * when retrying after a BadGateway reason. A false return makes SipService clear its
     * refreshing flag at once so a later attempt is not blocked.
     */
    boolean refreshRegistration(boolean force);

    String getAccountUri();

    RegisterState getRegisterState();

    Call call(String number, MediaType requestedMediaType, boolean isConference);

    Call call(String number, MediaType requestedMediaType, boolean isConference, CallExtensionsMap callExtensions, CallExtensionsMap fromExtensions);

    boolean answerCall(String callId, boolean sendVideo, CallExtensionsMap callExtensions);

    boolean rejectCall(String callId, CallExtensionsMap callExtensions, boolean sendBusy);

    boolean endCall(String id, CallExtensionsMap callExtensions);

    void endAllCalls();

    boolean startReceiver(String id, MediaType mediaType);

    boolean stopReceiver(String id, MediaType mediaType);

    boolean startTransmitter(String id, MediaType mediaType);

    boolean stopTransmitter(String id, MediaType mediaType);

    boolean disconnectRemoteSurface(String id);

    boolean setSpeaker(String id, boolean enabled);

    boolean callExist(String id);

    boolean sendDTMF(String id, String dtmf);

    /**
     * Unlike sendDTMF, the INFO variants return a String. SipService passes it through unchanged,
     * or returns null when no adapter exists.
     */
    String sendInfoDTMF(String id, String dtmf);

    String sendInfoMsg(String id, String msg, String excluded);

    boolean switchCamera(String id, boolean isFrontCamera, int orientationoffset);

    boolean connectRemoteSurface(String id, SurfaceHolder remoteSurface);

    boolean connectPreviewTextureView(String id, TextureView previewSurface, int orientationoffset);

    boolean disconnectPreviewSurface(String id);

    long getRxAudioLevel(String id);

    boolean setConfig(SettingsModel settings, AccountSettings accountSettings);

    boolean muteCall(String id, boolean mute);

    long getLastPacketCount(String id);

    MediaType getMediaType(String id);

    boolean refreshCameras();

    boolean setDefaultCamera(boolean useDefaultCamera);

    void setGainVolume(int volume);

    void setMicrophoneLevel(float micLevel);

    boolean muteMicForCall(String id, boolean mute);

    MediaChannelState getAudioRxChannelState(String id);

    /**
     * SipService calls this when connectivity drops, just before it posts a Terminated
     * RegistrationStateChangedEvent built with getAccountUri().
     */
    void notifyNoConnection();

    void setLocalVideoOrientation(final boolean defaultFacing);
}
