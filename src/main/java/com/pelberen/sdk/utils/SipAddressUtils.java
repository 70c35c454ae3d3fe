/*
 * Normalises SIP address strings by stripping scheme and host and by composing user@host addresses
 * whose sip: or sips: scheme matches the transport. It also pulls the display name or user part
 * out of header-style values such as "Name" <sip:user@host>.
 */
package com.pelberen.sdk.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SipAddressUtils {

    /**
     * Needs a quoted display name and a closing '>'; group 1 is the name, group 2 everything after
     * sip: up to that bracket.
     */
    private static Pattern displayNameAndRemoteUriPattern = Pattern.compile("^\"([^\"]+).*?sip:(.*?)>$");
    /**
     * Fallback for values without a quoted name; group 1 is the text between sip: and the next
     * '@'.
     */
    private static Pattern remoteUriPattern = Pattern.compile("^.*?sip:(.*?)@(.*?)>?$");
    private static final String SIP_PREFIX = "sip:";
    private static final String SIPS_PREFIX = "sips:";

    /**
     * With secure set, drops text before the first sip: and removes every sip: and sips:; with
     * full set, cuts at the first '@'. Example: "<sip:user@host>" with both flags becomes
     * "sip:user@host>", then "user@host>", then "user".
     */
    public static String stripUri (String uri, boolean secure, boolean full) {

        if (TextUtils.isEmpty(uri))
            return uri;

        if (secure) {

            int sipIndex = uri.indexOf(SIP_PREFIX);

            if (sipIndex > 0) {
                uri = uri.substring(sipIndex);
            }

            uri = uri.replace(SIP_PREFIX, "").replace(SIPS_PREFIX,"");
        }

        if (full ) {
            int atIndex = uri.indexOf("@");

            if (atIndex > 0) {
                uri = uri.substring(0, atIndex);
            }
        }
        return uri;
    }

    public static String composeUri(String remoteUri, String host) {
        return composeUri(remoteUri, host, false, false);
    }

    public static String composeUri(String remoteUri, String host, boolean isFullDomain, boolean isSecureTransport) {

        if(!TextUtils.isEmpty(remoteUri)) {

            if (!remoteUri.contains("@")) {
                remoteUri = String.format("%s@%s", remoteUri, host);
            }

            if (!isFullDomain)
                return remoteUri;

            // "sips:" does not contain "sip:", so a sips: address skips this branch and reaches
            // the next one.
            if (remoteUri.contains(SIP_PREFIX)) {

                if (isSecureTransport) {
                    // Make the address secure;
                    remoteUri = remoteUri.replace(SIP_PREFIX, SIPS_PREFIX);
                }

            } else if (remoteUri.contains(SIPS_PREFIX)) {

                if (!isSecureTransport) {
                    // Make not secure;
                    remoteUri = remoteUri.replace(SIPS_PREFIX, SIP_PREFIX);
                }

            } else {
                String prefix = isSecureTransport ? SIPS_PREFIX : SIP_PREFIX;
                remoteUri = prefix + remoteUri;
            }

            return remoteUri;
        }

        return "";
    }

    public static String addPrefix(String remoteUri, boolean isSecureTransport) {

        if(!TextUtils.isEmpty(remoteUri)) {

            if (remoteUri.contains(SIP_PREFIX)) {

                if (isSecureTransport) {
                    // Make the address secure;
                    remoteUri = remoteUri.replace(SIP_PREFIX, SIPS_PREFIX);
                }

            } else if (remoteUri.contains(SIPS_PREFIX)) {

                if (!isSecureTransport) {
                    remoteUri = remoteUri.replace(SIPS_PREFIX, SIP_PREFIX);
                }

            } else {
                String prefix = isSecureTransport ? SIPS_PREFIX : SIP_PREFIX;
                remoteUri = prefix + remoteUri;
            }

            return remoteUri;
        }

        return "";
    }

    /**
     * For an address with no quoted name this returns the user part, so "sip:100@h" gives "100".
     */
    public static String getDisplayName(String uri) {

        if (uri == null || uri.isEmpty())
            return "";

        Matcher matcher = displayNameAndRemoteUriPattern.matcher(uri);
        boolean isFound = matcher.matches();
        if (isFound) {
            return matcher.group(1);
        }

        Matcher m1 = remoteUriPattern.matcher(uri);
        boolean isFound1 = m1.matches();
        if (isFound1) {
            return m1.group(1);
        }

        return "";
    }

    /**
     * With a quoted name the result is user@host, but the fallback yields only the user part.
     */
    public static String getRemoteUri(String uri) {

        if (uri == null || uri.isEmpty())
            return "";

        Matcher matcher = displayNameAndRemoteUriPattern.matcher(uri);
        boolean isFound = matcher.matches();
        if (isFound) {
            return matcher.group(2);
        }

        Matcher m1 = remoteUriPattern.matcher(uri);
        boolean isFound1 = m1.matches();
        if (isFound1) {
            return m1.group(1);
        }

        return "";
    }

    public static String getInstantMessageUri(String userName, String host) {
        return String.format("<%s%s@%s>", SIP_PREFIX, userName, host);
    }

}
