/*
 * Parses an online-presence IQ result into a UsersPresence. parse walks pull-parser events until
 * it reaches the end tag at the depth where it started. Each online_presence start tag along the
 * way becomes an Item through parseItem, and all other tags are skipped. Items without a name are
 * then dropped by addUserPresenceChildElement.
 */
package com.pelberen.sdk.services.xmpp.usersPresence;

import com.pelberen.sdk.services.xmpp.Show;

import java.io.IOException;

import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UsersPresenceProvider extends IQProvider<UsersPresence> {

    private static final String ONLINE_PRESENCE = "online_presence";

    @Override
    public UsersPresence parse(XmlPullParser xpp, int initialDepth) throws XmlPullParserException, IOException {
        UsersPresence item = new UsersPresence();

        while (true) {
            int eventType = xpp.next();
            switch (eventType) {
                case XmlPullParser.START_TAG: {
                    //If this is the start of an reported presence statuses
                    if (ONLINE_PRESENCE.equals(xpp.getName())) {
                        // Only the attributes of the start tag are read, so any content inside
                        // online_presence is passed over by the loop.
                        UsersPresence.Item userPresenceItem = parseItem(xpp);
                        item.addUserPresenceChildElement(userPresenceItem);
                    }
                    break;
                }

                case XmlPullParser.END_TAG: {
                    int depth = xpp.getDepth();
                    // Nested end tags lie deeper than initialDepth and are passed over; only the
                    // closing tag of the starting element ends the loop.
                    if (depth == initialDepth) return item;
                    break;
                }
            }
        }
    }

    /**
     * Reads the four attributes of the current start tag without moving the parser.
     */
    public static UsersPresence.Item parseItem(XmlPullParser parser) {
        UsersPresence.Item item = new UsersPresence.Item();
        // Attributes are looked up in the empty namespace, and an absent attribute gives null for
        // that field.
        item.setName(parser.getAttributeValue("", UsersPresence.Item.NAME));
        item.setShow(Show.fromString(parser.getAttributeValue("", UsersPresence.Item.SHOW)));
        item.setNick(parser.getAttributeValue("", UsersPresence.Item.NICK));
        item.setStatus(parser.getAttributeValue("", UsersPresence.Item.STATUS));
        return item;
    }
}
