// Stand-in for PJSIP's pjsua2 Java binding (not served): the video device manager (cameras).
package org.pjsip.pjsua2;

import java.util.HashMap;
import java.util.Map;

public class VidDevManager {
    private final Map<Integer, Integer> captureOrient = new HashMap<>();

    public void refreshDevs() {
    }

    public synchronized void setCaptureOrient(int devId, int orient, boolean keep) {
        captureOrient.put(devId, orient);
    }
}
