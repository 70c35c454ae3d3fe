/*
 * Holds who is currently speaking and how they transmit, for the active-speaker row of the in-app
 * notification drawer. The constructor copies its five arguments into public fields unchanged,
 * with no null or format checks.
 */
package com.vellerex.italk.gui.models.inAppNotificationDrawerModels;

import com.vellerex.italk.gui.views.widgets.InAppNotificationsDrawer;
import com.pelberen.sdk.models.TransmissionType;
import com.pelberen.sdk.models.contacts.Contact;

public class ActiveSpeakerInAppNotificationModel extends BaseInAppNotificationModel {
    public Contact activeContact;
    public String activeSpeakerId;
    public String activeSpeakerDisplayName;
    public String activeSpeakerRoleColor;
    public TransmissionType transmissionType;

    public ActiveSpeakerInAppNotificationModel(Contact activeContact, String activeSpeakerId, String activeSpeakerDisplayName, String activeSpeakerRoleColor, TransmissionType transmissionType){
        this.activeContact = activeContact;
        this.activeSpeakerId = activeSpeakerId;
        this.activeSpeakerDisplayName = activeSpeakerDisplayName;
        this.transmissionType = transmissionType;
        this.activeSpeakerRoleColor = activeSpeakerRoleColor;
    }

    /**
     * The view type is the enum's ordinal. Reordering NotificationsType therefore changes this
     * number for every model.
     */
    @Override
    public int getViewType() {
        return InAppNotificationsDrawer.NotificationsType.activeSpeaker.ordinal();
    }
}
