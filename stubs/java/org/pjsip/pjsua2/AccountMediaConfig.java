// Stand-in for PJSIP's pjsua2 Java binding (not served): media settings of an account.
package org.pjsip.pjsua2;

/**
 * SRTP and keep-alive settings are stored only; no media flows here.
 */
public class AccountMediaConfig {
    private final TransportConfig transportConfig = new TransportConfig();
    private int srtpUse;
    private int srtpSecureSignaling;
    private boolean streamKaEnabled;

    public TransportConfig getTransportConfig() {
        return transportConfig;
    }

    public void setSrtpUse(int srtpUse) {
        this.srtpUse = srtpUse;
    }

    public void setSrtpSecureSignaling(int srtpSecureSignaling) {
        this.srtpSecureSignaling = srtpSecureSignaling;
    }

    public void setStreamKaEnabled(boolean streamKaEnabled) {
        this.streamKaEnabled = streamKaEnabled;
    }
}
