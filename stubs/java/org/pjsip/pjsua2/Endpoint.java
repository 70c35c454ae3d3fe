// Stand-in for PJSIP's pjsua2 Java binding (not served): the library instance (create, init, start, transports, devices, codecs). The work is done by FarEnd.
package org.pjsip.pjsua2;

import java.util.HashMap;
import java.util.Map;

public class Endpoint {
    private final AudDevManager audDevManager = new AudDevManager();
    private final VidDevManager vidDevManager = new VidDevManager();
    private final Map<String, Short> codecPriorities = new HashMap<>();
    private final Map<String, VidCodecParam> videoCodecParams = new HashMap<>();

    /** Creates the library anew: no transports, accounts or calls, and its own callback thread. */
    public void libCreate() {
        FarEnd.libCreate(this);
    }

    public void libInit(EpConfig cfg) {
        FarEnd.libInit(cfg);
    }

    public void libStart() {
        FarEnd.libStart();
    }

    /** pjsua_state: 0 null, 1 created, 2 initialized, 3 starting, 4 running. */
    public int libGetState() {
        return FarEnd.libGetState();
    }

    public boolean libIsThreadRegistered() {
        return FarEnd.isThreadRegistered();
    }

    public void libRegisterThread(String name) {
        FarEnd.registerThread();
    }

    /** Returns the new transport's id. */
    public int transportCreate(int type, TransportConfig cfg) {
        return FarEnd.transportCreate(type, cfg);
    }

    public void hangupAllCalls() {
        FarEnd.hangupAllCalls();
    }

    /** Restarts the listeners and re-registers every account, then reports op 6 (completed). */
    public void handleIpChange(IpChangeParam param) {
        FarEnd.handleIpChange();
    }

    public AudDevManager audDevManager() {
        return audDevManager;
    }

    public VidDevManager vidDevManager() {
        return vidDevManager;
    }

    /** "*" sets every codec's priority; 0 disables a codec. */
    public synchronized void codecSetPriority(String codecId, short priority) {
        if ("*".equals(codecId)) {
            codecPriorities.replaceAll((id, p) -> priority);
        } else {
            codecPriorities.put(codecId, priority);
        }
    }

    public synchronized VidCodecParam getVideoCodecParam(String codecId) {
        return videoCodecParams.computeIfAbsent(codecId, id -> new VidCodecParam());
    }

    public synchronized void setVideoCodecParam(String codecId, VidCodecParam param) {
        videoCodecParams.put(codecId, param);
    }

    public void onIpChangeProgress(OnIpChangeProgressParam prm) {
    }
}
