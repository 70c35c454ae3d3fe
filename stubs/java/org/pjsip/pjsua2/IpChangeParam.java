// Stand-in for PJSIP's pjsua2 Java binding (not served): parameters of Endpoint.handleIpChange.
package org.pjsip.pjsua2;

public class IpChangeParam {
    private boolean restartListener = true;
    private long restartLisDelay;

    public void setRestartListener(boolean restartListener) {
        this.restartListener = restartListener;
    }

    public void setRestartLisDelay(long restartLisDelay) {
        this.restartLisDelay = restartLisDelay;
    }
}
