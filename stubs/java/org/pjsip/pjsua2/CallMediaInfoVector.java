// Stand-in for PJSIP's pjsua2 Java binding (not served): vector of a call's media.
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class CallMediaInfoVector extends ArrayList<CallMediaInfo> {
}
