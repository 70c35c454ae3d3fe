// Stand-in for PJSIP's pjsua2 Java binding (not served): TLS settings of a transport.
package org.pjsip.pjsua2;

public class TlsConfig {
    private String caListFile = "";
    private int method;
    private long proto;
    private boolean verifyServer;

    public String getCaListFile() {
        return caListFile;
    }

    public void setCaListFile(String caListFile) {
        this.caListFile = caListFile;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setProto(long proto) {
        this.proto = proto;
    }

    public void setVerifyServer(boolean verifyServer) {
        this.verifyServer = verifyServer;
    }
}
