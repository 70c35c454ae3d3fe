/*
 * Gives the UI one entry point for voice, video, PTT and audio-routing requests by forwarding each
 * call to the service held by ServiceConnectionManager: its VoIP service, its SIP service or the
 * service itself. Every method first checks getBoundService(). When no service is bound, the
 * method returns without side effects and uses a fixed fallback such as false, null, zero,
 * PttState.None, AudioSource.SPEAKER or a front-facing camera. Opening, toggling or pressing PTT
 * can also take the service out of do-not-disturb mode. External PTT changes are announced on the
 * default EventBus.
 */
package com.vellerex.italk.gui.managers;

import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.vellerex.italk.gui.events.UIExternalPttEvent;
import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager;
import com.pelberen.sdk.models.AudioSource;
import com.pelberen.sdk.models.PttState;
import com.pelberen.sdk.models.sip.MediaType;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.EventBus;

@EBean
public class VoiceManager {

    @Bean
    AddressBookManager addressBookManager;

    /**
     * Queried afresh on every call, so a service that binds or unbinds takes effect for the next
     * request without any reset in this class.
     */
    @Bean
    ServiceConnectionManager serviceConnectionManager;

    /**
     * Returns false when no service is bound; otherwise returns the VoIP service's own answer for
     * opening the camera toward the destination.
     */
    public boolean openCamera(String destination) {
        if(serviceConnectionManager.getBoundService() == null){ return false; }
        return serviceConnectionManager.getBoundService().getVoipService().openCamera(destination);
    }

    public boolean closeCamera(String destination) {

        // TextUtils.isEmpty is true for both null and "", so a missing destination is rejected
        // here with false before the VoIP service sees it; openCamera has no such check.
        if(serviceConnectionManager.getBoundService() == null || TextUtils.isEmpty(destination)){
            return false;
        }

        return serviceConnectionManager.getBoundService().getVoipService().closeCamera(destination);
    }

    /**
     * Records the external PTT key state in the VoIP service. Only on a press does it then leave
     * do-not-disturb mode. It posts a UIExternalPttEvent for both press and release. When no
     * service is bound, the early return also skips the event, so UI listeners hear nothing.
     */
    public void externalPttIsPressed(boolean isPressed) {
        if(serviceConnectionManager.getBoundService() == null){ return; }
        serviceConnectionManager.getBoundService().getVoipService().setExternalPttPressed(isPressed);
        if (isPressed) {
            serviceConnectionManager.getBoundService().exitDndMode();
        }
        // Posted last, after setExternalPttPressed has already been called with the same value.
        EventBus.getDefault().post(new UIExternalPttEvent(isPressed));
    }


    public void setIsLastPTTIsVideoMode(boolean mode){
        if(serviceConnectionManager.getBoundService() == null){ return; }
        serviceConnectionManager.getBoundService().getVoipService().setIsLastPTTIsVideoMode(mode);
    }

    public PttState getPttState(String destination, MediaType mediaType){
        // PttState.None is returned when no service is bound, so callers get a state rather than
        // null in that case.
        if(serviceConnectionManager.getBoundService() == null){ return PttState.None; }
        return serviceConnectionManager.getBoundService().getVoipService().getPttState(destination, mediaType);
    }

    /**
     * Forwards to the VoIP service's switchCamera with the front flag unchanged; false is returned
     * without a bound service.
     */
    public boolean swapCameraDirection(String destination, boolean front) {
        if(serviceConnectionManager.getBoundService() == null){ return false; }
        return serviceConnectionManager.getBoundService().getVoipService().switchCamera(destination, front);
    }

    public boolean isCameraAvailable() {
        if(serviceConnectionManager.getBoundService() == null){ return false; }
        return serviceConnectionManager.getBoundService().getVoipService().isCameraAvailable();
    }


    public boolean openPtt(String recipient, MediaType mediaType) {
        if(serviceConnectionManager.getBoundService() == null){ return false; }
        boolean result = serviceConnectionManager.getBoundService().getVoipService().openPTT(recipient, mediaType);

        // Do-not-disturb is left after every open attempt, whether openPTT returned true or false;
        // the caller still gets the open result.
        serviceConnectionManager.getBoundService().exitDndMode();

        return result;
    }

    public void toggleAllCallsPtt() {
        if(serviceConnectionManager.getBoundService() == null){ return; }
        // Unlike openPtt, do-not-disturb is left only when the toggle reports true.
        if (serviceConnectionManager.getBoundService().getVoipService().toggleAllCallsPtt()) {
            serviceConnectionManager.getBoundService().exitDndMode();
        }
    }


    /**
     * Passes the local video orientation flag on to the VoIP service.
     */
    public void setLocalVideoOrientation(boolean shouldFixVideo) {
        if(serviceConnectionManager.getBoundService() == null){ return; }
        serviceConnectionManager.getBoundService().getVoipService().setLocalVideoOrientation(shouldFixVideo);
    }

    public boolean closePtt(String destination) {

        // Same null-or-empty guard as closeCamera; the no-argument overload below has no
        // destination to check and skips it.
        if(serviceConnectionManager.getBoundService() == null || TextUtils.isEmpty(destination)){
            return false;
        }

        return serviceConnectionManager.getBoundService().getVoipService().closePtt(destination);

    }

    public boolean closePtt() {
        if(serviceConnectionManager.getBoundService() == null){ return false; }
        return serviceConnectionManager.getBoundService().getVoipService().closePtt();
    }

    /**
     * Checks whether the external PTT key is pressed for the specified contact.
     *
     * @param recipient destination for which voice transmission can be active.
     * @return true if the external PTT key is pressed for the recipient, false otherwise or when no service is bound
     */
    public boolean isExternalPttPressedForContact(String recipient) {
        if(serviceConnectionManager.getBoundService() == null){ return false; }
        return serviceConnectionManager.getBoundService().getVoipService().isExternalPttPressedForContact(recipient);
    }

    /**
     * The remote surface calls work per destination, while the preview calls below take no
     * destination.
     */
    public boolean connectRemoteSurface(String destination, SurfaceHolder holder) {
        if(serviceConnectionManager.getBoundService() == null){ return false; }
        return serviceConnectionManager.getBoundService().getVoipService().connectRemoteSurface(destination, holder);
    }

    public boolean disconnectRemoteSurface(String destination) {
        if(serviceConnectionManager.getBoundService() == null){ return false; }
        return serviceConnectionManager.getBoundService().getVoipService().disconnectRemoteSurface(destination);
    }

    public boolean connectPreviewTextureView(TextureView textureView) {
        if(serviceConnectionManager.getBoundService() == null){ return false; }
        return serviceConnectionManager.getBoundService().getVoipService().connectPreviewTextureView(textureView);
    }

    /**
     * Returns nothing, so a caller cannot tell whether a preview was disconnected; without a
     * service it does nothing.
     */
    public void disconnectPreviewSurface() {
        if(serviceConnectionManager.getBoundService() == null){ return; }
        serviceConnectionManager.getBoundService().getVoipService().disconnectPreviewSurface();
    }


    /**
     * Returns false both when muting is refused and when no service is bound, so false alone does
     * not tell these cases apart.
     */
    public boolean muteActiveTransmissions(String destination, boolean isMuted) {
        if(serviceConnectionManager.getBoundService() == null){ return false; }
        return serviceConnectionManager.getBoundService().getVoipService().muteActiveTransmissions(destination, isMuted);
    }

    public void setIsCurrentSessionMute(String destination, boolean isMute) {
        if(serviceConnectionManager.getBoundService() == null){ return; }
        // Forwards to the VoIP method spelled SetIsCurrentSessionMute; unlike
        // muteActiveTransmissions it reports no result.
        serviceConnectionManager.getBoundService().getVoipService().SetIsCurrentSessionMute(destination, isMute);
    }

    /**
     * Both selection callbacks forward the destination unchanged and do nothing without a service.
     */
    public void onUserSelectContact(String destination) {
        if(serviceConnectionManager.getBoundService() == null){ return; }
        serviceConnectionManager.getBoundService().getVoipService().onUserSelectContact(destination);
    }

    public void onUserDeselectContact(String destination) {
        if(serviceConnectionManager.getBoundService() == null){ return; }
        serviceConnectionManager.getBoundService().getVoipService().onUserDeselectContact(destination);
    }

    public void setSelectedContactId(String contactId) {
        // Uses version 0; for example, setSelectedContactId("c1") reaches the service as
        // setSelectedContactId("c1", false, 0).
        setSelectedContactId(contactId, 0);
    }

    public void setSelectedContactId(String contactId, int version) {
        if(serviceConnectionManager.getBoundService() == null){ return; }
        // The middle argument is always false from this class, whichever overload is used.
        serviceConnectionManager.getBoundService().getVoipService().setSelectedContactId(contactId, false, version);
    }

    public boolean isIncomingVideoTransmissionActive(String destination) {
        if(serviceConnectionManager.getBoundService() == null){ return false; }
        return serviceConnectionManager.getBoundService().getVoipService().isIncomingVideoTransmissionActive(destination);
    }

    public boolean getIsCurrentCameraFacingFront() {
        // Reports a front-facing camera when no service is bound; this is the one boolean query
        // here whose fallback is true.
        if(serviceConnectionManager.getBoundService() == null){ return true; }
        return serviceConnectionManager.getBoundService().getVoipService().getIsCurrentCameraFacingFront();
    }

    public void setMicrophoneLevel(float volume) {
        if(serviceConnectionManager.getBoundService() == null){ return; }
        // Microphone level goes to the SIP service, not the VoIP service that most other methods
        // here use.
        serviceConnectionManager.getBoundService().getSipService().setMicrophoneLevel(volume);
    }

    public boolean isEmergencyCallActiveForContact(String contactId) {
        if(serviceConnectionManager.getBoundService() == null){ return false; }
        return serviceConnectionManager.getBoundService().getVoipService().isEmergencyCallActiveForContact(contactId);
    }

    public void openPrePttSession(String destination) {
        if(serviceConnectionManager.getBoundService() == null){ return; }
        serviceConnectionManager.getBoundService().getVoipService().openPrePttSession(destination);
    }

    public String getEmergencyContactId() {
        // Returns null when no service is bound, so callers must null-check the emergency contact
        // id; getReplyContactId and getActiveContactId follow the same rule.
        if(serviceConnectionManager.getBoundService() == null){ return null; }
        return serviceConnectionManager.getBoundService().getVoipService().getEmergencyContactId();
    }

    public void setReplyContact(String contactId) {
        if(serviceConnectionManager.getBoundService() == null){ return; }
        serviceConnectionManager.getBoundService().getVoipService().setReplyContact(contactId);
    }

    public boolean getEmergencyCallState() {
        if(serviceConnectionManager.getBoundService() == null){ return false; }
        return serviceConnectionManager.getBoundService().getVoipService().getEmergencyCallState();
    }

    public String getReplyContactId() {
        if(serviceConnectionManager.getBoundService() == null){ return null; }
        return serviceConnectionManager.getBoundService().getVoipService().getReplyContactId();
    }


    /**
     * Audio routing calls go to the bound service itself rather than its VoIP service; without a
     * service, the speaker is reported as the current source.
     */
    public AudioSource getCurrentlyUsedAudioSource() {
        if(serviceConnectionManager.getBoundService() == null){ return AudioSource.SPEAKER; }
        return serviceConnectionManager.getBoundService().getCurrentlyUsedAudioSource();
    }

    public boolean getHeadphoneState() {
        if(serviceConnectionManager.getBoundService() == null){ return false; }
        return serviceConnectionManager.getBoundService().getHeadphoneState();
    }

    public boolean isBluetoothAudioConnected() {
        if(serviceConnectionManager.getBoundService() == null){ return false; }
        return serviceConnectionManager.getBoundService().isBluetoothAudioConnected();
    }

    public void setAudioSource(AudioSource audioSource) {
        if(serviceConnectionManager.getBoundService() == null){ return; }
        serviceConnectionManager.getBoundService().setAudioSource(audioSource);
    }

    /**
     * Zero when no service is bound; getMaxVoiceVolume and getMinVoiceVolume below fall back the
     * same way, so an unbound range is 0 to 0.
     */
    public int getCurrentAudioSourceLevel() {
        if(serviceConnectionManager.getBoundService() == null){ return 0; }
        return serviceConnectionManager.getBoundService().getCurrentAudioSourceLevel();
    }

    public String getActiveContactId() {
        if(serviceConnectionManager.getBoundService() == null){ return null; }
        return serviceConnectionManager.getBoundService().getVoipService().getActiveContactId();
    }

    /**
     * The level is forwarded unchanged, with no clamping here to the range given by
     * getMinVoiceVolume and getMaxVoiceVolume.
     */
    public void setVolumeLevel(int volumeLevel) {
        if(serviceConnectionManager.getBoundService() == null){ return; }
        serviceConnectionManager.getBoundService().setVolumeLevel(volumeLevel);
    }

    public int getMaxVoiceVolume() {
        if(serviceConnectionManager.getBoundService() == null){ return 0; }
        return serviceConnectionManager.getBoundService().getMaxVoiceVolume();
    }

    public int getMinVoiceVolume() {
        if(serviceConnectionManager.getBoundService() == null){ return 0; }
        return serviceConnectionManager.getBoundService().getMinVoiceVolume();
    }

}
