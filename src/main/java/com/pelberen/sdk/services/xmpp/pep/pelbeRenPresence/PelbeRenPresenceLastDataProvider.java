/*
 * Parses the last-data IQ result into a PelbeRenPresenceLastData whose map is keyed by the part of
 * each publisher's jid before the @.
 */
package com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence;

import android.text.TextUtils;

import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

public class PelbeRenPresenceLastDataProvider extends IQProvider<PelbeRenPresenceLastData> {

    @Override
    public PelbeRenPresenceLastData parse(XmlPullParser parser, int initialDepth) throws Exception {
        // The constructor needs a flag and a node, so fixed ones are passed here; the parsed
        // result is read through its map.
        PelbeRenPresenceLastData pelbeRenPresenceLastData = new PelbeRenPresenceLastData(false, "http://jabber.org/protocol/widebridgepresence");

        while (true) {
            int eventType = parser.next();

            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (TextUtils.equals(name, "publisher")) {
                    String bareId = parser.getAttributeValue(null, "jid");
                    // The presence inside each publisher is parsed by the provider registered for
                    // that element and namespace, which reads up to the publisher end tag. It runs
                    // before the jid check, so the content is consumed even when the entry is then
                    // dropped.
                    XmppPelbeRenPresence joint = (XmppPelbeRenPresence) ProviderManager.getExtensionProvider("widebridgepresence", "http://jabber.org/protocol/widebridgepresence").parse(parser);
                    if (!TextUtils.isEmpty(bareId) && joint != null) {
                        // Keeps the text before the first @, so u1@host becomes u1. A jid without
                        // @ is kept whole.
                        int indexOfAt = bareId.contains("@") ? bareId.indexOf("@") : -1;
                        if (indexOfAt > -1)
                            bareId = bareId.substring(0, indexOfAt);

                        pelbeRenPresenceLastData.addPelbeRenPresenceElement(bareId, joint);
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG
                    && parser.getDepth() == initialDepth) {
                break;
            }
        }

        return pelbeRenPresenceLastData;
    }
}
