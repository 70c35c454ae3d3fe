// Stand-in for PJSIP's pjsua2 Java binding (not served): snapshot of an account's registration.
package org.pjsip.pjsua2;

public class AccountInfo {
    private final int regStatus;
    private final boolean regIsActive;

    AccountInfo(int regStatus, boolean regIsActive) {
        this.regStatus = regStatus;
        this.regIsActive = regIsActive;
    }

    public int getRegStatus() {
        return regStatus;
    }

    public boolean getRegIsActive() {
        return regIsActive;
    }
}
