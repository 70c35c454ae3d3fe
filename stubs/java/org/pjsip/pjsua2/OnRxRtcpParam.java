// Stand-in for PJSIP's pjsua2 Java binding (not served): parameter of Call.onRxRtcp (an RTCP report arrived).
package org.pjsip.pjsua2;

public class OnRxRtcpParam {
}
