// Stand-in for PJSIP's pjsua2 Java binding (not served): parameters of Call.vidSetStream.
package org.pjsip.pjsua2;

public class CallVidSetStreamParam {
    private int medIdx = -1;
    private int capDev = -1;

    public void setMedIdx(int medIdx) {
        this.medIdx = medIdx;
    }

    public int getCapDev() {
        return capDev;
    }

    public void setCapDev(int capDev) {
        this.capDev = capDev;
    }
}
