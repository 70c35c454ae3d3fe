/*
 * Parses an OrganizationPorfile element into an OrganizationProfileElement by walking its
 * children. OrgId, Color and sha-1 give text values, and logo gives type, width and height
 * attributes plus its text as the url. Each child is read in its own try block, so a failure on
 * one is logged and the others are still read. An error outside those blocks is logged as well,
 * and a profile built from whatever was read so far is returned instead of throwing.
 */
package com.pelberen.sdk.services.xmpp.organizationProfile;

import android.text.TextUtils;

import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.utils.StringUtils;

import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.xmlpull.v1.XmlPullParser;

public class OrganizationProfileExtensionProvider extends ExtensionElementProvider<OrganizationProfileElement> {
    @Override
    public OrganizationProfileElement parse(XmlPullParser parser, int i) throws Exception {
        OrganizationProfileElement.Builder builder = new OrganizationProfileElement.Builder();
        try {

            do {
                int eventType = parser.next();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        switch (name) {
                            case "OrgId":
                                try {
                                    builder.setOrgId(parser.nextText());
                                } catch (Exception e) {
                                    // The error is logged and skipped, and the loop carries on
                                    // with the next event.
                                    Logger.warn(getClass().getSimpleName(),
                                            "error while trying to parse OrgId", e);
                                }
                                break;
                            case "Color":
                                try {
                                    builder.setColor(parser.nextText());
                                } catch (Exception e) {
                                    Logger.warn(getClass().getSimpleName(),
                                            "error while trying to parse Color", e);
                                }
                                break;
                            case "sha-1":
                                try {
                                    builder.setSha1(parser.nextText());
                                } catch (Exception e) {
                                    Logger.warn(getClass().getSimpleName(),
                                            "error while trying to parse sha-1", e);
                                }
                                break;
                            case "logo":
                                try {
                                    // Attributes must be read before nextText, because nextText
                                    // moves the parser past the start tag and they can no longer
                                    // be read after that.
                                    String logoType = parser.getAttributeValue(null, "type");
                                    builder.setLogoType(logoType);
                                    String logoWidthString = parser.getAttributeValue(null, "width");
                                    // A width that is empty or fails StringUtils.isInteger is
                                    // ignored and stays 0; width="64" sets 64.
                                    if (!TextUtils.isEmpty(logoWidthString)
                                            && StringUtils.isInteger(logoWidthString)) {
                                        builder.setLogoWidth(Integer.parseInt(logoWidthString));
                                    }
                                    String logoHeightString = parser.getAttributeValue(null, "height");
                                    if (!TextUtils.isEmpty(logoHeightString)
                                            && StringUtils.isInteger(logoHeightString)) {
                                        builder.setLogoHeight(Integer.parseInt(logoHeightString));
                                    }
                                    // nextText leaves the parser on logo's end tag, which is
                                    // deeper than i, so the loop goes on.
                                    builder.setLogoUrl(parser.nextText());
                                } catch (Exception e) {
                                    Logger.warn(getClass().getSimpleName(),
                                            "error while trying to parse logo", e);
                                }
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // i is the depth of the OrganizationPorfile element, so reaching its end
                        // tag returns the finished profile.
                        if (parser.getDepth() == i) {
                            return builder.build();
                        }
                }
            }
            while (true);

        } catch (Exception ex) {
            // Any exception that escapes the inner blocks, such as one thrown by parser.next, ends
            // up here and falls through to building from the partly filled builder.
            Logger.error(getClass().getSimpleName(),
                    "Parse error",
                    ex);
        }

        return builder.build();
    }
}
