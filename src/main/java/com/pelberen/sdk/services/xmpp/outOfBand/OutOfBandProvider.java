/*
 * Builds an OutOfBandElement from XML by copying the text of url and desc child elements into a
 * builder, ignoring any other child, and returns once the parser reaches the end tag at the
 * starting depth passed in as i.
 */
package com.pelberen.sdk.services.xmpp.outOfBand;

import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class OutOfBandProvider extends ExtensionElementProvider<OutOfBandElement> {

    @Override
    public OutOfBandElement parse(XmlPullParser parser, int i) throws Exception {
        OutOfBandElement.Builder b = new OutOfBandElement.Builder();

        while(true) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    switch (parser.getName()) {
                        case "url":
                            // nextText reads up to the child's own end tag, so that end tag never
                            // reaches the depth check below.
                            b.setUrl(parser.nextText());
                            break;
                        case "desc":
                            b.setDesc(parser.nextText());
                            break;
                    }
                    break;

                case XmlPullParser.END_TAG:
                    if (parser.getDepth() == i) {
                        return b.build();
                    }
                    continue;
            }
        }
    }
}
