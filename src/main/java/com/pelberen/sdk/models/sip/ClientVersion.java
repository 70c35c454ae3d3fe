/*
 * Splits a client version string into an agent name and up to four numeric parts. If the text does
 * not match, the raw string is kept and the agent and numbers stay at "" and 0.
 */
package com.pelberen.sdk.models.sip;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parsed client version
 */
public class ClientVersion {
    String version = "";
    String agent   = "";
    int major = 0;
    int minor = 0;
    int patch = 0;
    int build = 0;

    public ClientVersion() {
    }

    public ClientVersion(String unparsedVersion) {
        version = unparsedVersion;

        // The agent is everything before the last whitespace that is followed by a version that
        // fits. Major and minor are separated by any single character. Patch and build are
        // optional, and build may follow a dot or a parenthesis. For example, "Client 2.3.4(56)"
        // gives agent "Client" with 2, 3, 4 and 56, and "Client 2.3" leaves patch and build at 0.
        Pattern p = Pattern.compile("(?<agent>.*)\\s(?<major>\\d+).(?<minor>\\d+)[.]?(?<patch>\\d+)?[.]?[()]?(?<build>\\d+)?");
        // The input must be non-null, since Pattern.matcher throws on null.
        Matcher m = p.matcher(unparsedVersion);
        if (m.find()) {
            // The pattern always defines five groups, so this check passes whenever find succeeds.
            if (m.groupCount() >= 5) {
                agent = m.group(1);
                // parseInt throws NumberFormatException for a digit run too large for an int, and
                // the exception propagates out of the constructor.
                major = Integer.parseInt(m.group(2));
                minor = Integer.parseInt(m.group(3));
                if (m.group(4) != null)
                    patch = Integer.parseInt(m.group(4));
                if (m.group(5)!=null)
                    build = Integer.parseInt(m.group(5));
            }
        }
    }

    public String getVersion() {
        return version;
    }

    public String getAgent() {
        return agent;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getPatch() {
        return patch;
    }

    public int getBuild() {
        return build;
    }
}
