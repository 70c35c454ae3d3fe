// Stand-in for PJSIP's pjsua2 Java binding (not served): vector of multipart body parts.
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class SipMultipartPartVector extends ArrayList<SipMultipartPart> {
}
