// Stand-in for PJSIP's pjsua2 Java binding (not served): call settings of an account.
package org.pjsip.pjsua2;

public class AccountCallConfig {
    private int timerUse = 1;

    public void setTimerUse(int timerUse) {
        this.timerUse = timerUse;
    }
}
