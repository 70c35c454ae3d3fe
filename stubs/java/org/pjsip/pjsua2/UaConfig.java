// Stand-in for PJSIP's pjsua2 Java binding (not served): user agent settings of the endpoint.
package org.pjsip.pjsua2;

public class UaConfig {
    private String userAgent = "";

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
}
