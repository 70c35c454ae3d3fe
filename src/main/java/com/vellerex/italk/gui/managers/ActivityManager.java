/*
 * Gives UI code access to call logs and active transmissions by forwarding each call to the
 * activity service of the currently bound service. Every method first asks
 * serviceConnectionManager for the bound service. When none is bound, it returns a neutral value
 * (an empty list, null or false) or does nothing, instead of calling through. The
 * serviceConnectionManager field must be assigned before any method runs, because no method checks
 * it for null; ActivityManager_.init_ assigns it.
 */
package com.vellerex.italk.gui.managers;

import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager;
import com.pelberen.sdk.models.ActiveTransmission;
import com.pelberen.sdk.models.CallLog;
import com.pelberen.sdk.models.CallLogAction;
import com.pelberen.sdk.models.RecentType;
import com.pelberen.sdk.models.TransmissionType;

import java.util.ArrayList;

public class ActivityManager {
    ServiceConnectionManager serviceConnectionManager;

    public void resetAllCallLog(){
        if (serviceConnectionManager.getBoundService() == null) return;

        serviceConnectionManager.getBoundService().getActivityService().resetAllCallLog();
    }

    public ArrayList<CallLog> getCallLogsList(RecentType recentType) {
        if (serviceConnectionManager.getBoundService() == null) {
            // A fresh empty list rather than null, so callers can iterate the result without a
            // null check when no service is bound.
            return new ArrayList<>();
        }

        return serviceConnectionManager.getBoundService().getActivityService().getCallLogsList (recentType);
    }

    public ActiveTransmission getActiveTransmissions(String contactId) {
        if (serviceConnectionManager.getBoundService() == null) return null;

        return serviceConnectionManager.getBoundService().getActivityService().getActiveTransmissions(contactId);
    }

    public CallLog getContactCallLog(String contactId, RecentType transmissionType)
    {
        if (serviceConnectionManager.getBoundService() == null) return null;

        return serviceConnectionManager.getBoundService().getActivityService().getContactCallLog(contactId, transmissionType);
    }

    public void pinnedCollLog(String contactId) {
        if (serviceConnectionManager.getBoundService() == null) return;

        // Pinning and unpinning share one setPinnedCallLog call and differ only in the flag
        // passed.
        serviceConnectionManager.getBoundService().getActivityService().setPinnedCallLog(contactId, true);
    }

    public void unpinnedCallLog(String contactId) {
        if (serviceConnectionManager.getBoundService() == null) return;

        serviceConnectionManager.getBoundService().getActivityService().setPinnedCallLog(contactId, false);
    }

    public void deleteContactCallLogByAction(String contactId, CallLogAction action)
    {
        if (serviceConnectionManager.getBoundService() == null) return;

        serviceConnectionManager.getBoundService().getActivityService().deleteContactCallLogByAction(contactId, action);
    }

    public boolean thereIsActiveIncomingTransmisstion(String contactId)
    {
        if (serviceConnectionManager.getBoundService() == null) return false;

        ActiveTransmission activeTransmissions = serviceConnectionManager.getBoundService().getActivityService().getActiveTransmissions(contactId);
        // True only when a service is bound, an active transmission record exists for contactId,
        // it is not muted, and its incoming type is not TransmissionType.None. For example, an
        // unmuted record whose incoming type is None gives false.
        return (activeTransmissions != null && !activeTransmissions.getIsCurrentTransmissionMuted() && activeTransmissions.getIncomingTransmissionType() != TransmissionType.None);
    }
}
