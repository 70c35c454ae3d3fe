/*
 * Keeps a bottom notification bar in step with push-to-talk, connectivity, presence, location,
 * settings and cellular-call state, and handles taps on that bar. Every bus handler ends in
 * updateBottomNotificationView, which passes the PTT state, the call reason and a GPS-message flag
 * to the helper that fills the view. The helper and view are wired to each other in onResume,
 * before the first redraw. Taps come back through BottomNotificationListener: mute toggles a
 * temporary mute for the transmitting contact, cancel clears focus mode, and a plain click asks
 * the host to open the talk screen.
 */
package com.vellerex.italk.gui.fragments;

import android.text.TextUtils;

import com.vellerex.italk.gui.events.UIActivePttChangedEvent;
import com.vellerex.italk.gui.events.UICellularCallStateChangedEvent;
import com.vellerex.italk.gui.events.UIChangeDeviceLocationModeEvent;
import com.vellerex.italk.gui.events.UIConnectivityChangedEvent;
import com.vellerex.italk.gui.events.UIContactPttStateChangedEvent;
import com.vellerex.italk.gui.events.UIContactTransmissionChangeEvent;
import com.vellerex.italk.gui.events.UILocationChangedEvent;
import com.vellerex.italk.gui.events.UIMyUserPresenceChangeEvent;
import com.vellerex.italk.gui.events.UISettingsChangedEvent;
import com.vellerex.italk.gui.managers.ActivityManager;
import com.vellerex.italk.gui.managers.AddressBookManager;
import com.vellerex.italk.gui.managers.ApplicationDataManager;
import com.vellerex.italk.gui.managers.LocationManager;
import com.vellerex.italk.gui.managers.SettingsManager;
import com.vellerex.italk.gui.managers.VoiceManager;
import com.vellerex.italk.gui.models.BottomNotificationModel;
import com.vellerex.italk.gui.views.helpers.BottomNotificationHelper;
import com.vellerex.italk.gui.views.helpers.DialogHelper;
import com.vellerex.italk.gui.views.widgets.BottomNotificationView;
import com.pelberen.sdk.models.ActiveTransmission;
import com.pelberen.sdk.models.PttState;
import com.pelberen.sdk.models.sip.CallStateReason;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BottomNotificationFragment extends BaseFragment implements BottomNotificationView.BottomNotificationListener {

    BottomNotificationView bottomNotificationView;

    BottomNotificationHelper bottomNotificationHelper;
    SettingsManager settingsManager;
    VoiceManager voiceManager;
    ActivityManager activityManager;
    AddressBookManager addressBookManager;
    ApplicationDataManager applicationDataManager;
    DialogHelper dialogHelper;
    LocationManager locationManager;

    private boolean showGPSMessage = false;
    /**
     * Set while a delayed PTT-state message is on screen; while true, incoming-transmission events
     * skip their redraw so they don't overwrite it, and updatePttToInfoMessageWithDelay clears it.
     */
    private boolean isSessionMessageDelay = false;

    BottomNotificationFragmentListener listener;

    @Override
    public void onResume() {
        super.onResume();

        // Done on every resume so the helper draws into the current view instance, which is
        // replaced whenever the view is recreated.
        bottomNotificationHelper.initialize(getContext(), bottomNotificationView);
        bottomNotificationView.setListener(this);
        updateBottomNotificationView();
    }

    /**
     * Null or empty ids are ignored. The current session's mute changes only when the address book
     * reports success, which keeps the two records in step.
     */
    private void tempMuteContact(String contactId, boolean tempMuted) {
        if (TextUtils.isEmpty(contactId))
            return;

        //update mute in addressbook
        if (addressBookManager.setTempMute(contactId, tempMuted)) {
            //update mute in current session
            voiceManager.setIsCurrentSessionMute(contactId, tempMuted);
        }
    }

    private void onFocusModeButtonClick() {
        // An empty id clears focus mode; the bar is redrawn before the host is told, so the focus
        // notice is already gone.
        settingsManager.setFocusModeContactId("");
        updateBottomNotificationView();
        if (listener != null) {
            listener.onFocusContactCancelButtonClick();
        }
    }

    /**
     * Redraws without a PTT state, replacing the PTT-state message, and only then lifts the
     * suppression set in the PTT-state handler.
     */
    protected void updatePttToInfoMessageWithDelay() {
        updateBottomNotificationView();
        isSessionMessageDelay = false;
    }

    public void updateBottomNotificationView(PttState pttState, CallStateReason callStateReason) {
        // The GPS message shows if either the host asks for it or the local flag is set.
        boolean showGpsMessage = (listener != null && listener.showGPSMessage()) || showGPSMessage;
        bottomNotificationHelper.updateBottomNotificationView(pttState, callStateReason, showGpsMessage);
    }

    /**
     * Used by every handler except the PTT-state one, which has a state and reason to pass.
     */
    public void updateBottomNotificationView() {
        updateBottomNotificationView(null, null);
    }

    public void setListener(BottomNotificationFragmentListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the posting thread; only incoming transmissions redraw, and none while a delayed
     * message is pending.
     */
    @Subscribe(threadMode = ThreadMode.POSTING, priority = 10)
    public void onEvent(UIContactTransmissionChangeEvent event) {
        if (isSessionMessageDelay)
            return;

        if (!event.isIncoming()) {
            return;
        }

        updateBottomNotificationView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UIContactPttStateChangedEvent event) {
        // Draws the new state first; if the helper says this state must linger, the flag blocks
        // transmission redraws until the deferred revert runs.
        updateBottomNotificationView(event.getState(), event.getCallStateReason());

        if (bottomNotificationHelper.isUpdateWithDelay(event.getState())) {
            isSessionMessageDelay = true;
            updatePttToInfoMessageWithDelay();
        }
    }

    /**
     * Sticky, so the last connectivity event is delivered on registration and the bar shows the
     * current state straight away.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 8, sticky = true)
    public void onEvent(UIConnectivityChangedEvent event) {
        updateBottomNotificationView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 10)
    public void onEvent(UIMyUserPresenceChangeEvent event) {
        updateBottomNotificationView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(UILocationChangedEvent event) {
        // Unlike the location-mode handler below, this checks only the local flag, not the host's
        // answer.
        if (showGPSMessage) {
            updateBottomNotificationView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 9)
    public void onEvent(UIChangeDeviceLocationModeEvent event) {
        if ((listener != null && listener.showGPSMessage()) || showGPSMessage) {
            updateBottomNotificationView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UIActivePttChangedEvent event) {
        // Skips the redraw when the fragment is not attached to a context.
        if (getContext() == null)
            return;

        updateBottomNotificationView();
    }

    @Subscribe
    public void onEvent(UISettingsChangedEvent event) {
        updateBottomNotificationView();
    }

    @Subscribe
    public void onEvent(UICellularCallStateChangedEvent event) {
        updateBottomNotificationView();
    }

    @Override
    public void onCancelButtonClick(BottomNotificationModel notificationModel) {
        // Only the focus-mode notice reacts to cancel; other types are ignored.
        if (notificationModel == null)
            return;

        if (notificationModel.getType() == BottomNotificationView.NotificationType.FocusMode) {
            onFocusModeButtonClick();
        }
    }

    @Override
    public void onMuteButtonClick(boolean muted) {
        String contactId = null;
        // no active transmission for the reply contact: fall back to the active contact if it is transmitting
        if (activityManager.getActiveTransmissions(voiceManager.getReplyContactId()) == null) {
            contactId = voiceManager.getActiveContactId();
            ActiveTransmission activeTransmission = activityManager.getActiveTransmissions(contactId);
            if (activeTransmission == null || activeTransmission.getIncomingTransmissionType() == null) {
                contactId = null;
            }
        } else {
            contactId = voiceManager.getReplyContactId();
        }

        if (TextUtils.isEmpty(contactId)) {
            return;
        }

        // toggle current state
        boolean isCurrentSessionMuted = bottomNotificationHelper.isCurrentSessionMuted(contactId);
        tempMuteContact(contactId, !isCurrentSessionMuted);

        updateBottomNotificationView();

        if (listener != null) {
            listener.onContactMutedButtonClick(muted, contactId);
        }
    }

    @Override
    public void onClick(BottomNotificationModel notificationModel) {
        // The contact comes from what the helper is currently showing, not from the tapped model.
        String contactId = bottomNotificationHelper.getBottomNotificationContactId();
        if (TextUtils.isEmpty(contactId)) {
            return;
        }
        if (listener != null) {
            listener.openTalkFragment(contactId);
        }
    }

    /**
     * Implemented by the host; every call site checks for a null listener first.
     */
    public interface BottomNotificationFragmentListener {
        void onContactMutedButtonClick(boolean isMyMuted, String contactId);

        boolean showGPSMessage();

        void onFocusContactCancelButtonClick();

        void openTalkFragment(String contactId);
    }
}
