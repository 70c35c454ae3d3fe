// Stand-in for PJSIP's pjsua2 Java binding (not served): NAT settings of an account.
package org.pjsip.pjsua2;

public class AccountNatConfig {
    private int sipStunUse = pjsua_stun_use.PJSUA_STUN_USE_DEFAULT;
    private boolean iceEnabled;
    private int sdpNatRewriteUse;

    public void setSipStunUse(int sipStunUse) {
        this.sipStunUse = sipStunUse;
    }

    public void setIceEnabled(boolean iceEnabled) {
        this.iceEnabled = iceEnabled;
    }

    public void setSdpNatRewriteUse(int sdpNatRewriteUse) {
        this.sdpNatRewriteUse = sdpNatRewriteUse;
    }
}
