// Stand-in for PJSIP's pjsua2 Java binding (not served): SIP settings of an account (credentials, proxies, transport).
package org.pjsip.pjsua2;

public class AccountSipConfig {
    private final AuthCredInfoVector authCreds = new AuthCredInfoVector();
    private final StringVector proxies = new StringVector();
    private int transportId = -1;
    private boolean authInitialEmpty;

    public AuthCredInfoVector getAuthCreds() {
        return authCreds;
    }

    public StringVector getProxies() {
        return proxies;
    }

    public int getTransportId() {
        return transportId;
    }

    public void setTransportId(int transportId) {
        this.transportId = transportId;
    }

    public void setAuthInitialEmpty(boolean authInitialEmpty) {
        this.authInitialEmpty = authInitialEmpty;
    }
}
