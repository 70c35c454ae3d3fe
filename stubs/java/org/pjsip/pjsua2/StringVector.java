// Stand-in for PJSIP's pjsua2 Java binding (not served): vector of strings (e.g. the proxy list).
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class StringVector extends ArrayList<String> {
}
