/*
 * Parses the x element in jabber:x:wbe back into a ChatExtensionElement by reading the text of a
 * display_name child and passing over every other tag.
 */
package com.pelberen.sdk.services.xmpp.mucChat;

import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class ChatExtensionProvider extends ExtensionElementProvider<ChatExtensionElement> {
    @Override
    public ChatExtensionElement parse(XmlPullParser parser, int initialDepth) throws Exception {
        ChatExtensionElement.Builder builder = new ChatExtensionElement.Builder();
        while (true) {
            int eventType = parser.next();
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    switch (name) {
                        case "display_name":
                            // nextText consumes the text and leaves the parser on display_name's
                            // end tag, which is deeper than initialDepth, so the loop goes on; a
                            // repeated display_name overwrites the earlier value.
                            builder.setDisplayName(parser.nextText());
                            break;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (parser.getDepth() == initialDepth) {
                        return builder.build();
                    }
                    break;
            }

        }
    }
}
