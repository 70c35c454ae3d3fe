package com.pelberen.sdk.services.Location;

import android.net.wifi.ScanResult;
import android.os.Handler;

import com.pelberen.sdk.wifi.WiFiData;
import com.pelberen.sdk.wifi.WiFiDetail;
import com.pelberen.sdk.wifi.WiFiManagerWrapper;
import com.pelberen.sdk.wifi.WiFiSignal;

import java.util.ArrayList;
import java.util.List;

/**
 * Periodic Wi-Fi scanner. While resumed it runs on the given handler every scanInterval seconds:
 * it asks for a new scan and hands the latest results to the listener, so each update carries the
 * scan completed since the previous round.
 */
public class Scanner {

    public interface Listener {
        void update(WiFiData wiFiData);
    }

    private final WiFiManagerWrapper wiFiManagerWrapper;
    private final Handler handler;
    private final int scanInterval;
    private Listener listener;
    private boolean running;

    private final Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            scan();
            if (running) {
                handler.postDelayed(this, scanInterval * 1000L);
            }
        }
    };

    /**
     * scanInterval is in seconds.
     */
    public Scanner(WiFiManagerWrapper wiFiManagerWrapper, Handler handler, int scanInterval) {
        this.wiFiManagerWrapper = wiFiManagerWrapper;
        this.handler = handler;
        this.scanInterval = scanInterval;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts the rounds at once; calling it while running restarts them from now.
     */
    public void resume() {
        running = true;
        handler.removeCallbacks(scanRunnable);
        handler.post(scanRunnable);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(scanRunnable);
    }

    private void scan() {
        wiFiManagerWrapper.startScan();
        List<ScanResult> scanResults = wiFiManagerWrapper.getScanResults();
        List<WiFiDetail> wiFiDetails = new ArrayList<>();
        for (ScanResult scanResult : scanResults) {
            wiFiDetails.add(new WiFiDetail(scanResult.SSID, scanResult.BSSID,
                    new WiFiSignal(scanResult.frequency, scanResult.level)));
        }
        listener.update(new WiFiData(wiFiDetails));
    }
}
