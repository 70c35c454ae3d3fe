/*
 * Turns a pelberen:muc:presence query reply into a MucPresence. It makes one Item from the
 * attributes of each muc_presence element and stops at the query's own end tag.
 */
package com.pelberen.sdk.services.xmpp.mucPresence;

import com.pelberen.sdk.services.xmpp.Show;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MucPresenceProvider extends IQProvider<MucPresence> {
    private static final String MUC_PRESENCE = "muc_presence";

    @Override
    public MucPresence parse(XmlPullParser parser, int initialDepth) throws XmlPullParserException, IOException, SmackException {
        MucPresence result = new MucPresence(null);
        main:
        while (true) {
            int eventType = parser.next();
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    String name = parser.getName();
                    switch (name) {
                        case MUC_PRESENCE:
                            result.addMucPresenceChildElement(parseItem(parser));
                            break;
                    }
                    break;
                }
                case XmlPullParser.END_TAG:
                    // Nested end tags sit deeper than initialDepth and are passed over; only the
                    // query's own end tag ends the loop.
                    if (parser.getDepth() == initialDepth) {
                        break main;
                    }
            }
        }
        return result;
    }

    /**
     * Reads attributes only and leaves the parser on the start tag, so parse later meets this
     * element's end tag at a deeper depth and passes over it. A missing attribute comes back as
     * null, and an item without a name is then dropped by addMucPresenceChildElement.
     */
    public static MucPresence.Item parseItem(XmlPullParser parser) throws XmlPullParserException, IOException {
        MucPresence.Item mucPresenceChildElement = new MucPresence.Item();
        mucPresenceChildElement.setName(parser.getAttributeValue("", MucPresence.Item.NAME));
        mucPresenceChildElement.setShow(Show.fromString(parser.getAttributeValue("", MucPresence.Item.STATUS)));
        mucPresenceChildElement.setNick(parser.getAttributeValue("", MucPresence.Item.NICK));
        return mucPresenceChildElement;
    }
}
