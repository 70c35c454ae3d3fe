/*
 * Immutable event that delivers an incoming active-speaker notification, together with the id of
 * the call it belongs to.
 */
package com.pelberen.sdk.services.sip.events;

import com.pelberen.sdk.models.ActiveSpeakerNotification;

//event
public class CallIncomingActiveSpeakerNotificationEvent {
    public final String CallId;
    public final ActiveSpeakerNotification Notification;

    public CallIncomingActiveSpeakerNotificationEvent(String callId, ActiveSpeakerNotification notification) {
        CallId = callId;
        Notification = notification;
    }

}
