/*
 * Parses the extended roster IQ child element into an ExtendedRosterPacket. parse reads the
 * version attribute, then walks parser events, handing each matching item start tag to parseItem,
 * until the closing root tag at the starting depth. parseItem builds one Item from its jid
 * attribute and child elements and returns null when the JID cannot be created.
 */
package com.pelberen.sdk.services.xmpp.extendedRoster;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.util.ParserUtils;
import org.jxmpp.jid.BareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ExtendedRosterPacketProvider extends IQProvider<ExtendedRosterPacket>
{

    @Override
    public ExtendedRosterPacket parse(XmlPullParser parser, final int initialDepth)
            throws XmlPullParserException, IOException, SmackException
    {
        ExtendedRosterPacket rosterPacket = new ExtendedRosterPacket();

        // Read before next() while the parser is still on the root start tag; a missing attribute
        // gives null.
        rosterPacket.setVersion(parser.getAttributeValue("", "ver"));

        outerloop:
        while (true)
        {
            switch (parser.next())
            {
                case XmlPullParser.START_TAG :
                    switch (parser.getName())
                    {
                        // Items are recognized by this tag name; other start tags are passed over,
                        // and their text is consumed by later loop turns.
                        case "xtended-roster" :
                            ExtendedRosterPacket.Item item = parseItem(parser);
                            rosterPacket.addExtendedRosterItem(item);
                            break;
                    }
                    break;
                case XmlPullParser.END_TAG :
                    switch (parser.getName())
                    {
                        case "pelberen-x-roster" :
                            // The depth check keeps a same-named element nested deeper from ending
                            // the parse early.
                            if (parser.getDepth() == initialDepth)
                            {
                                break outerloop;
                            }
                            break;
                    }
                    break;
            }
        }

        return rosterPacket;
    }

    /**
     * Expects the parser on an item start tag; on return the parser sits on that item's end tag,
     * which assertAtEndTag checks.
     */
    public static ExtendedRosterPacket.Item parseItem(XmlPullParser parser)
            throws XmlPullParserException, IOException
    {
        final int initialDepth = parser.getDepth();
        BareJid userJID = null;

        try
        {
            // Any exception while building the JID makes the result null; parse still adds it, and
            // ExtendedRoster skips null items.
            userJID = JidCreate.bareFrom(parser.getAttributeValue("", "jid"));
        }
        // The JID is invalid, skip this item.
        catch (Exception e)
        {
            return null;
        }

        ExtendedRosterPacket.Item item = new ExtendedRosterPacket.Item(userJID);

        while (true)
        {
            int event = parser.next();

            if (event == XmlPullParser.START_TAG)
            {
                switch (parser.getName())
                {
                    case "phone" :
                        // nextText leaves the parser on the child's end tag, so this loop keeps
                        // going. Example: <phone>  </phone> is whitespace only, so phone stays
                        // null, while " 123 " is stored untrimmed.
                        String text = parser.nextText();
                        if (text != null && text.trim().length() > 0)
                        {
                            item.setPhone(text);
                        }
                        break;
                    case "first-name" :
                        text = parser.nextText();
                        if (text != null && text.trim().length() > 0)
                        {
                            item.setFirstName(text);
                        }
                        break;
                    case "last-name" :
                        text = parser.nextText();
                        if (text != null && text.trim().length() > 0)
                        {
                            item.setLastName(text);
                        }
                        break;
                    case "role" :
                        text = parser.nextText();
                        if (text != null && text.trim().length() > 0)
                        {
                            item.setRole(text);
                        }
                        break;
                    case "color" :
                        text = parser.nextText();
                        if (text != null && text.trim().length() > 0)
                        {
                            item.setColor(text);
                        }
                        break;
                    case "department" :
                        text = parser.nextText();
                        if (text != null && text.trim().length() > 0)
                        {
                            item.setDepartment(text);
                        }
                        break;
                    case "permission" :
                        text = parser.nextText();
                        if (text != null && text.trim().length() > 0)
                        {
                            item.setPermission(text);
                        }
                        break;
                    case "priority" :
                        text = parser.nextText();
                        if (text != null && text.trim().length() > 0)
                        {
                            item.setPriority(text);
                        }
                        break;
                    case "short_code" :
                        text = parser.nextText();
                        if (text != null && text.trim().length() > 0)
                        {
                            item.setShortCode(text);
                        }
                        break;
                    case "info" :
                        text = parser.nextText();
                        if (text != null && text.trim().length() > 0)
                        {
                            item.setInfo(text);
                        }
                        break;
                }
            } else if (event == XmlPullParser.END_TAG)
            {
                // Only the end tag at the item's own depth stops the loop; end tags of unknown
                // children are deeper and pass through.
                if (parser.getDepth() == initialDepth)
                    break;
            }
        }
        ParserUtils.assertAtEndTag(parser);
        return item;
    }
}
