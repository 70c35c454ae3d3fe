// Stand-in for PJSIP's pjsua2 Java binding (not served): settings of a SIP or media transport.
package org.pjsip.pjsua2;

public class TransportConfig {
    private long port;
    private pj_qos_params qosParams = new pj_qos_params();
    private TlsConfig tlsConfig = new TlsConfig();

    public long getPort() {
        return port;
    }

    public void setPort(long port) {
        this.port = port;
    }

    public void setQosParams(pj_qos_params qosParams) {
        this.qosParams = qosParams;
    }

    public TlsConfig getTlsConfig() {
        return tlsConfig;
    }

    public void setTlsConfig(TlsConfig tlsConfig) {
        this.tlsConfig = tlsConfig;
    }
}
