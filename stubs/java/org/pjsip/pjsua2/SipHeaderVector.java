// Stand-in for PJSIP's pjsua2 Java binding (not served): vector of SIP headers.
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class SipHeaderVector extends ArrayList<SipHeader> {
}
