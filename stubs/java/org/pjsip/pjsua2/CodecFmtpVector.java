// Stand-in for PJSIP's pjsua2 Java binding (not served): vector of codec fmtp parameters.
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class CodecFmtpVector extends ArrayList<CodecFmtp> {
}
