// Stand-in for PJSIP's pjsua2 Java binding (not served): parameter of Call.onCallMediaState.
package org.pjsip.pjsua2;

public class OnCallMediaStateParam {
}
