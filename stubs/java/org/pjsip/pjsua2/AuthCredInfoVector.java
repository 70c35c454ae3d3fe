// Stand-in for PJSIP's pjsua2 Java binding (not served): vector of account credentials.
package org.pjsip.pjsua2;

import java.util.ArrayList;

public class AuthCredInfoVector extends ArrayList<AuthCredInfo> {
}
