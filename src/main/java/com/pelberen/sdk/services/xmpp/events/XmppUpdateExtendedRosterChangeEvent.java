package com.pelberen.sdk.services.xmpp.events;

import com.pelberen.sdk.models.userProfile.UserExtendedData;

import java.util.ArrayList;

/**
 * Immutable event wrapping a list of extended user data entries. The list is stored by reference,
 * not copied.
 */
public class XmppUpdateExtendedRosterChangeEvent {

    public final ArrayList<UserExtendedData> extendedRosterDataList;
    public XmppUpdateExtendedRosterChangeEvent(ArrayList<UserExtendedData> extendedRosterDataList) {
        this.extendedRosterDataList = extendedRosterDataList;
    }
}
