/*
 * Serves both as the request for the last stored presence values and as the per-user result once
 * parsed. The constructor attaches the request parameters as an extension, and the provider fills
 * the map through addPelbeRenPresenceElement.
 */
package com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.IQ;

public class PelbeRenPresenceLastData extends IQ {
    public static final String NAMESPACE = "pelberen:jabber:pep:retrieval";
    public static final String ELEMENT = "widebridgepepretr";
    private final Map<String, XmppPelbeRenPresence> pelbeRenPresenceData = new HashMap<>();

    public PelbeRenPresenceLastData(boolean onlyOnline, String nodeId) {
        super(ELEMENT, NAMESPACE);
        addExtension(new PelbeRenPresenceLastDataExtension(onlyOnline, nodeId));
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        xml.setEmptyElement();
        return xml;
    }

    /**
     * Returns the live map held in the field, not a copy.
     */
    public Map<String, XmppPelbeRenPresence> getPelbeRenPresenceData() {
        return pelbeRenPresenceData;
    }

    /**
     * Null or empty ids are dropped. A repeated id replaces the earlier entry.
     */
    public void addPelbeRenPresenceElement(String bareId, XmppPelbeRenPresence joint) {
        if (!TextUtils.isEmpty(bareId))
            pelbeRenPresenceData.put(bareId, joint);
    }
}
