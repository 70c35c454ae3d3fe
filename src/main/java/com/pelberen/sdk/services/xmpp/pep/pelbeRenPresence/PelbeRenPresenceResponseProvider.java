/*
 * Parses the reply to a presence request by scanning events until the end tag at the starting
 * depth. It hands the presence child to the registered extension provider and wraps the result in
 * a new PelbeRenPresenceResponse.
 */
package com.pelberen.sdk.services.xmpp.pep.pelbeRenPresence;

import android.text.TextUtils;

import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

public class PelbeRenPresenceResponseProvider extends IQProvider<PelbeRenPresenceResponse> {
    @Override
    public PelbeRenPresenceResponse parse(XmlPullParser parser, int initialDepth) throws Exception {
        XmppPelbeRenPresence presence = null;
        while (true) {
            int eventType = parser.next();
            // 2 and 3 are XmlPullParser's START_TAG and END_TAG; returning only at initialDepth
            // passes over the end tags of nested elements.
            if (eventType != 2) {
                if (eventType == 3 && parser.getDepth() == initialDepth) {
                    PelbeRenPresenceResponse pelberenPresenceResponse = new PelbeRenPresenceResponse();
                    pelberenPresenceResponse.addExtension(presence);
                    return pelberenPresenceResponse;
                }
            } else if (TextUtils.equals(parser.getName(), XmppPelbeRenPresence.getELEMENT())) {
                // Uses the provider registered in resumeStanzaAndPEPListeners, so parsing depends
                // on that registration having run.
                ExtensionElementProvider<XmppPelbeRenPresence> extensionElementProvider = (ExtensionElementProvider) ProviderManager.getExtensionProvider(XmppPelbeRenPresence.getELEMENT(), XmppPelbeRenPresence.getNAMESPACE());
                presence = extensionElementProvider.parse(parser);
            }
        }
    }
}
