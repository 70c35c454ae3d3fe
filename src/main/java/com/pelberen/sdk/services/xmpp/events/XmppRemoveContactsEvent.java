package com.pelberen.sdk.services.xmpp.events;

import java.util.ArrayList;

/**
 * Immutable event carrying a list of contact ids. The list is stored by reference.
 */
public class XmppRemoveContactsEvent {
    public final ArrayList<String> RemoveContactsId;
    public XmppRemoveContactsEvent(ArrayList<String> RemoveContactsId) {
        this.RemoveContactsId = RemoveContactsId;
    }
}
