// Stand-in for PJSIP's pjsua2 Java binding (not served): base of a media port. No media flows in the stand-in.
package org.pjsip.pjsua2;

public class Media {
}
