/*
 * Builds the model shown in the bottom notification bar and hands it to the view. Each update
 * creates a fresh model and fills at most one kind of message. It tries, in order, a PTT state
 * message, an active transmission, connectivity status, focus mode and missing GPS, and finally a
 * prompt to talk to the reply contact or to pick one. initialize must run before updates take
 * effect, and the manager fields must already be assigned. The contact chosen for the notification
 * is stored so callers can read it back.
 */
package com.vellerex.italk.gui.views.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.ActivityManager;
import com.vellerex.italk.gui.managers.AddressBookManager;
import com.vellerex.italk.gui.managers.ApplicationDataManager;
import com.vellerex.italk.gui.managers.LocationManager;
import com.vellerex.italk.gui.managers.SettingsManager;
import com.vellerex.italk.gui.managers.VoiceManager;
import com.vellerex.italk.gui.models.BottomNotificationModel;
import com.vellerex.italk.gui.views.widgets.BottomNotificationView;
import com.vellerex.italk.service.models.LoginState;
import com.pelberen.sdk.models.ActiveTransmission;
import com.pelberen.sdk.models.Connectivity;
import com.pelberen.sdk.models.PttState;
import com.pelberen.sdk.models.TransmissionType;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.sip.CallStateReason;

public class BottomNotificationHelper {

    /**
     * Until this runs, updateBottomNotificationView returns early and the connectivity check
     * reports nothing to show.
     */
    public void initialize(Context context, BottomNotificationView bottomNotificationView) {
        initialize = true;
        this.context = context;
        this.bottomNotificationView = bottomNotificationView;
    }

    /**
     * The manager fields are package-visible and not set here; the subclass in
     * BottomNotificationHelper_ assigns all six in init_.
     */
    AddressBookManager addressBookManager;

    ApplicationDataManager applicationDataManager;

    VoiceManager voiceManager;

    SettingsManager settingsManager;

    ActivityManager activityManager;

    LocationManager locationManager;


    private BottomNotificationView bottomNotificationView;

    private boolean initialize = false;

    private Context context;
    private BottomNotificationModel bottomNotificationModel;
    /**
     * Set on every update to the active contact id, or to the reply id when none is active; empty
     * until the first update.
     */
    private String bottomNotificationContactId = "";

    public void updateBottomNotificationView(PttState pttState, CallStateReason pttFailedCallStateReason, boolean checkConnectivity) {
        if (!initialize)
            return;

        updateNotificationModel(pttState, pttFailedCallStateReason, checkConnectivity);
        bottomNotificationView.setModel(bottomNotificationModel);
    }

    /**
     * Falls back to the reply contact when no update has stored an id yet or the stored id is
     * empty.
     */
    public String getBottomNotificationContactId() {
        if (TextUtils.isEmpty(bottomNotificationContactId)) {
            return voiceManager.getReplyContactId();
        }

        return bottomNotificationContactId;
    }

    /**
     * Only Pending, None and Active update at once; every other state, for example Error or Busy,
     * reports true.
     */
    public boolean isUpdateWithDelay(PttState pttState) {
        switch (pttState) {
            case Pending:
            case None:
            case Active:
                return false;
            default:
                return true;
        }
    }

    //updates the bottom notification view
    private synchronized void updateNotificationModel(PttState pttState, CallStateReason pttFailedCallStateReason, boolean checkConnectivity) {

        // A new model is made on every call, so no message from a previous state carries over. The
        // method is synchronized on this helper, so concurrent updates fill models one at a time.
        bottomNotificationModel = new BottomNotificationModel();
        Contact reply = addressBookManager.getContact(voiceManager.getReplyContactId());
        // The notification follows the contact that is active now, falling back to the reply
        // contact; the transmission looked up below uses the same id.
        bottomNotificationContactId = voiceManager.getActiveContactId() != null ? voiceManager.getActiveContactId() : voiceManager.getReplyContactId();

        ActiveTransmission activeTransmission = activityManager.getActiveTransmissions(bottomNotificationContactId);

        // A null state skips this step and goes straight to the transmission checks.
        if (pttState != null && updateNotificationPttMessage(pttState, pttFailedCallStateReason)) {
            return; //done with updating the notification model - no need to verify active transmission or sessions
        }

        // Emergency presence hides the transmission. An incoming transmission wins over an
        // outgoing one, and an outgoing one needs a resolvable reply contact. The method returns
        // here even when neither branch sets a message, so the connectivity and focus checks are
        // skipped.
        if (isDisplayActiveTransmission(activeTransmission) && !applicationDataManager.getMyPresence().isEmergency()) {
            if (TransmissionType.isActive(activeTransmission.getIncomingTransmissionType())) {
                setActiveTransmissionNotification(activeTransmission);
            } else if (reply != null && TransmissionType.isActive(activeTransmission.getOutgoingTransmissionType())) {
                bottomNotificationModel.setSessionMessage(context.getString(R.string.you_are_talking), reply.getDisplayName(), Gravity.START | Gravity.CENTER_VERTICAL);
            }
            return;
        }

        // This call both tests and writes the model: when it returns true, it has already set a
        // connectivity, focus mode or GPS message.
        if (!needShowSosFocusModeGpsMessage(reply, checkConnectivity)) {
            //notification is to ptt!
            if (reply != null && !reply.isMute()) {
                // Centered PTT-to prompt with the reply's name; a muted or missing reply contact
                // falls through to the select-contact text below.
                bottomNotificationModel.setSessionMessage(context.getString(R.string.ptt_to), reply.getDisplayName(), Gravity.CENTER);
            } else {
                bottomNotificationModel.setSessionMessage(context.getString(R.string.select_contact));
            }
        }

    }

    public boolean isDisplayActiveTransmission(ActiveTransmission activeTransmission) {
        // True only when the transmission names an active contact that resolves in the address
        // book and is not muted.
        if (activeTransmission == null || activeTransmission.getActiveContactId() == null)
            return false; //there is no active transmission

        Contact activeSession = addressBookManager.getContact(activeTransmission.getActiveContactId());
        if (activeSession == null || activeSession.isMute())
            return false; //mute contact should not be presented

        return true;
    }

    //should we display connectivity, focus mode or gps message?
    public boolean needShowSosFocusModeGpsMessage(Contact reply, boolean checkConnectivity) {
        // The checks run in the order connectivity, focus mode, GPS, and the first that applies
        // writes into the current model, so a model from updateNotificationModel must already
        // exist.
        if (updateNotificationConnectivityMessage())
            return true; //display connectivity status

        String focusModeContactId = settingsManager.getFocusModeContactId();
        Contact focusContract = null;
        // Whether focus mode is on comes from the settings id, but the name shown comes from the
        // address book's current focus contact; an unknown contact gives an empty name.
        if (!TextUtils.isEmpty(focusModeContactId)) {
            focusContract = addressBookManager.getContact(addressBookManager.getCurrentFocusContactId());
            String focusDisplayName = focusContract != null ? focusContract.getDisplayName() : "";
            bottomNotificationModel.setFocusModeButton(context.getString(R.string.focus_mode), focusDisplayName);
            return true;
        } else if (checkConnectivity && (!locationManager.getLocationIsEnabled() || locationManager.getLastLocation() == null)) {
            bottomNotificationModel.setNoGPSMode(context.getString(R.string.no_gps_show_last_location));
            return true;
        }

        return false;
    }

    //notification is to active transmission!
    private void setActiveTransmissionNotification(ActiveTransmission activeTransmission) {
        boolean showMuteSymbol = false;
        boolean isMuted = isCurrentSessionMuted(activeTransmission);
        if (isMuted)
            showMuteSymbol = true;

        // The title is the group name when the notification contact (active, else reply) is a
        // Group, otherwise the speaker's display name.
        String groupName = getGroupName(bottomNotificationContactId);
        String displayName = activeTransmission.getActiveContactDisplayName();
        String bottomNotificationTitle = groupName;
        if (TextUtils.isEmpty(bottomNotificationTitle))
            bottomNotificationTitle = displayName;

        // For a group G with speaker S, the title is G and the subtitle is S followed by the
        // talking or muted text; otherwise the title is S and the subtitle is the text alone.
        String whoIsTalking = context.getString(isMuted ? R.string.who_is_muted : R.string.who_is_talking);
        if (!TextUtils.isEmpty(groupName)) {
            whoIsTalking = String.format("%s %s", displayName, whoIsTalking);
        }

        bottomNotificationModel.setSessionMessage(bottomNotificationTitle, whoIsTalking, showMuteSymbol);
    }

    private String getGroupName(String contactId) {
        // Empty for an unknown id as well as for a non-group, since instanceof is false for null.
        Contact contact = addressBookManager.getContact(contactId);
        return (contact instanceof Group) ? contact.getDisplayName() : "";
    }

    public boolean isCurrentSessionMuted(String contactId) {
        ActiveTransmission activeTransmission = activityManager.getActiveTransmissions(contactId);
        return isCurrentSessionMuted(activeTransmission);
    }

    public boolean isCurrentSessionMuted(ActiveTransmission activeTransmission) {
        if (activeTransmission == null)
            return false;

        boolean isCurrentTransmissionActive = TransmissionType.isActive(activeTransmission.getIncomingTransmissionType());

        // A mute only counts while an incoming transmission is active with a known contact id;
        // otherwise the result is false.
        if (!TextUtils.isEmpty(activeTransmission.getActiveContactId()) && isCurrentTransmissionActive) {
            return activeTransmission.getIsCurrentTransmissionMuted();
        }
        return false;
    }

    private boolean updateNotificationPttMessage(PttState pttState, CallStateReason pttFailedCallStateReason) {
        // -1 marks no resource. Active, None and any state not listed, such as Interrupted, keep
        // it and return false, so the later checks decide the message.
        int pttMessageRes = -1;
        int indicationDrawableRes = -1;
        int backgroundDrawableRes = -1;

        switch (pttState) {
            case Active:
                break;
            case Pending:
                pttMessageRes = R.string.ptt_pending;
                indicationDrawableRes = R.drawable.notification_orange_indicator;
                backgroundDrawableRes = R.drawable.notification_orange_bg;
                break;
            case Error:
                indicationDrawableRes = R.drawable.notification_red_indicator;
                backgroundDrawableRes = R.drawable.notification_red_bg;
                // Error picks the unavailable text only for the two unavailability reasons; any
                // other reason, or a null one, shows the generic failure.
                if (pttFailedCallStateReason == CallStateReason.Unavailable || pttFailedCallStateReason == CallStateReason.Temporarily_Unavailable) {
                    pttMessageRes = R.string.ptt_user_unavailable;
                } else {
                    pttMessageRes = R.string.ptt_failed;
                }
                break;
            case Busy:
                pttMessageRes = R.string.ptt_contact_busy;
                indicationDrawableRes = R.drawable.notification_orange_indicator;
                backgroundDrawableRes = R.drawable.notification_orange_bg;
                break;
            case Idle:
                pttMessageRes = R.string.ptt_failed_contact_notified;
                indicationDrawableRes = R.drawable.notification_orange_indicator;
                backgroundDrawableRes = R.drawable.notification_orange_bg;
                break;
            case OverrideReceived:
                pttMessageRes = R.string.ptt_priority_override;
                indicationDrawableRes = R.drawable.notification_orange_indicator;
                backgroundDrawableRes = R.drawable.notification_orange_bg;
                break;
            case UnlockPending:
                pttMessageRes = R.string.tap_to_unlock;
                indicationDrawableRes = R.drawable.notification_orange_indicator;
                backgroundDrawableRes = R.drawable.notification_orange_bg;
                break;
            case None:
        }

        if (pttMessageRes != -1 && indicationDrawableRes != -1) {  //it's one of the cases above that have PTT message to present
            // Pending alone gets the short form; every other state with a message gets the long
            // form.
            if (pttState == PttState.Pending) {
                bottomNotificationModel.setPttShortMessage(context.getString(pttMessageRes), indicationDrawableRes, backgroundDrawableRes);
            } else {
                bottomNotificationModel.setPttLongMessage(context.getString(pttMessageRes), indicationDrawableRes, backgroundDrawableRes);
            }
            return true;
        }

        return false;
    }

    private boolean updateNotificationConnectivityMessage() {
        // Nothing is shown before initialize, so needShowSosFocusModeGpsMessage goes on to the
        // focus and GPS checks.
        if (!initialize)
            return false;

        Connectivity connectivityState = applicationDataManager.getConnectivity();
        boolean isLoggedIn = applicationDataManager.getLoginState() == LoginState.LoginSuccess;

        // When logged out, only No_Internet is reported: logged out while Connecting returns false
        // here, and logged out with No_Internet shows the retry text.
        if (!isLoggedIn && connectivityState != Connectivity.No_Internet)
            return false; //no need for connection status when logged out

        int connectivityMessageRes = -1;

        switch (connectivityState) {

            // Connected needs no message and lets the focus mode and GPS checks run.
            case Connected:
                return false;
            case Connecting:
                connectivityMessageRes = R.string.connecting;
                break;
            case Connecting_Voice:
            case Connecting_Chat:
                connectivityMessageRes = R.string.reconnecting;
                break;
            case No_Internet:
                connectivityMessageRes = R.string.try_connecting;
                break;
        }

        if (connectivityMessageRes != -1) {
            bottomNotificationModel.setConnectivityMode(context.getString(connectivityMessageRes));
        }
        return true;
    }
}
