// Stand-in for PJSIP's pjsua2 Java binding (not served): a SIP account; registration is answered by FarEnd, the registrar.
package org.pjsip.pjsua2;

import java.util.concurrent.ScheduledFuture;

public class Account {
    // Kept by FarEnd from the config given to create/modify, and the registrar's last answer.
    String user = "";
    String domain = "";
    String registrarUri = "";
    int serverPort = 5060;
    long timeoutSec;
    long delayBeforeRefreshSec;
    int transportId = -1;
    int captureDev = -1;
    int regStatus;
    long regExpires;
    int regCseq;
    ScheduledFuture<?> regRefresh;

    /** Adds the account and, when it has a registrar, registers it. */
    public void create(AccountConfig cfg, boolean makeDefault) {
        FarEnd.createAccount(this, cfg);
    }

    /** Applies a new config and registers again. */
    public void modify(AccountConfig cfg) {
        FarEnd.modifyAccount(this, cfg);
    }

    /** true registers (renews), false unregisters. */
    public void setRegistration(boolean renew) {
        FarEnd.setRegistration(this, renew);
    }

    public AccountInfo getInfo() {
        return FarEnd.accountInfo(this);
    }

    public void delete() {
        FarEnd.deleteAccount(this);
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }
}
