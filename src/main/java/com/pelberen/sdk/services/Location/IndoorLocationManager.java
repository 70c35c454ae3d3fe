/*
 * Turns periodic Wi-Fi scans into indoor positions by matching the BSSIDs it sees against hotspots
 * fetched from RestService. initialize() must run first, because it supplies the listener and the
 * scan settings. start() builds a background HandlerThread and Scanner once, resumes scanning and
 * registers a sync listener so the hotspot table is reloaded on every sync. Each scan arrives in
 * update(), which picks the strongest known access point and reports its location, building and
 * floor to the Listener. A validity timer later reports null unless a newer match restarts it, and
 * stop() stops the scanner and cancels that timer.
 */
package com.pelberen.sdk.services.Location;

import android.content.Context;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.models.SettingsModel;
import com.pelberen.sdk.models.location.ExtendLocation;
import com.pelberen.sdk.models.location.Hotspot;
import com.pelberen.sdk.services.generalService.RestService;
import com.pelberen.sdk.utils.LocationHelper;
import com.pelberen.sdk.wifi.WiFiData;
import com.pelberen.sdk.wifi.WiFiDetail;
import com.pelberen.sdk.wifi.WiFiManagerWrapper;
import com.pelberen.sdk.wifi.WiFiUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class IndoorLocationManager implements Scanner.Listener {
	private final String LOG_TAG = IndoorLocationManager.class.getSimpleName();

	public interface Listener {
        void onIndoorLocation(ExtendLocation location);
    }

    private Listener listener;
    private Scanner wifiScanner;
    private boolean useLocation;
    /**
     * Default used only until initialize() copies the configured interval, which is then handed to
     * the Scanner on first start.
     */
    private int scanInterval = 30;
    /**
     * A value of -1 means no expiry is scheduled unless the matched hotspot carries its own
     * positive validity time; see update().
     */
    private int validityDefaultTime = -1;
    /**
     * Keyed by lower-cased MAC address. A hotspot with both a 2.4 GHz and a 5 GHz address sits
     * under two keys that point to the same object. requestHotspots only adds or replaces entries,
     * so hotspots no longer returned by the server stay here.
     */
    private Hashtable<String, Hotspot> indoorHotSpotTable = new Hashtable<>();
    Context context;
    RestService restService;
    /**
     * A Java thread can be started only once, which is why start() checks isAlive() before
     * starting it.
     */
    private HandlerThread handlerThread = new HandlerThread("IndoorLocationManager-Thread");
    private Handler handler;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructed
     * this object rather than to handlerThread.
     */
    private final Handler indoorHotSpotValidityTimeHandler = new Handler();
    /**
     * Reporting null tells the listener that the last indoor fix has expired.
     */
    private final Runnable indoorHotSpotValidityTimeRunnable = () -> {
        if (listener != null) {
            listener.onIndoorLocation(null);
        }
    };
    WifiManager wifiManager;

    public void initialize(Listener listener, SettingsModel settingsModel) {

        this.listener = listener;
        useLocation = settingsModel.isUseLocation();
        scanInterval = settingsModel.getHotSpotScanInterval();
        validityDefaultTime = settingsModel.getHotSpotValidityDefaultTime();
    }

    public void start() {
        // Both gates must pass: location must be on in the settings and indoor location must be
        // enabled in RestService.
        if (!useLocation) return;
        if (!restService.isEnabledIndoorLocation()) return;


        // Thread, handler and Scanner are built only on the first start. Later starts after stop()
        // reuse them because the thread stays alive.
        if (!handlerThread.isAlive()) {
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
            wifiScanner = new Scanner(new WiFiManagerWrapper(wifiManager), handler, scanInterval);

            wifiScanner.setListener(this);
        }
        wifiScanner.resume();

        // Fills the table at once; the sync listener registered next refreshes it on every later
        // sync.
        requestHotspots();
        restService.addSyncListener(syncListener);
    }

    public void stop() {
        if (!useLocation) return;
        // Cancelling the expiry here prevents a late null report after tracking has stopped.
        indoorHotSpotValidityTimeHandler.removeCallbacks(indoorHotSpotValidityTimeRunnable);

        restService.removeSyncListener(syncListener);
        if (wifiScanner != null) {
            wifiScanner.stop();
        }
    }

    private final RestService.SyncListener syncListener = () -> requestHotspots();

    @Override
    public void update(WiFiData wiFiData) {
        try {
            // Keeps only readings with a negative level, so entries whose level is zero or
            // positive never reach matching.
            List<WiFiDetail> scanResults = wiFiData.getWiFiDetails(elem -> {
                return elem.getWiFiSignal().getLevel() < 0;
            });

            // Sorts by level in descending order, e.g. -45 dBm before -70 dBm, so the first match
            // found is the strongest signal.
            Collections.sort(scanResults, (one, other) -> Integer.compare(other.getWiFiSignal().getLevel(), one.getWiFiSignal().getLevel()));
            StringBuilder scanDetailsListString = new StringBuilder();
            StringBuilder foundDetailsListString = new StringBuilder();

            List<WiFiDetail> foundWiFi = new ArrayList<>();
            for (WiFiDetail elem : scanResults) {
                // Entries without a BSSID are skipped; the rest are lower-cased to match the table
                // keys.
                if (TextUtils.isEmpty(elem.getBSSID())) continue;
                Hotspot hotspot = indoorHotSpotTable.get(elem.getBSSID().toLowerCase());
                if (hotspot != null) {
                    foundWiFi.add(elem);
                    // The debug strings are formatted only when debug logging is on, because the
                    // distance calculation and formatting run for every access point.
                    if (Logger.isDebugEnabled()) {
                        foundDetailsListString.append(String.format(Locale.getDefault(), "%s %s %s %.0fm %d dBm",
                                elem.getSSID(),
                                elem.getBSSID().toLowerCase(),
                                hotspot.getLocationName(),
                                WiFiUtils.calculateDistance(elem.getWiFiSignal().getPrimaryFrequency(), elem.getWiFiSignal().getLevel()),
                                elem.getWiFiSignal().getLevel()
                        ));
                        foundDetailsListString.append("\n");
                    }
                }
                if (Logger.isDebugEnabled()) {
                    scanDetailsListString.append(String.format(Locale.getDefault(), "%s %s %.0fm %d dBm",
                            elem.getSSID(),
                            elem.getBSSID().toLowerCase(),
                            WiFiUtils.calculateDistance(elem.getWiFiSignal().getPrimaryFrequency(), elem.getWiFiSignal().getLevel()),
                            elem.getWiFiSignal().getLevel()
                    ));
                    scanDetailsListString.append("\n");
                }
            }

            Logger.debug(LOG_TAG, "Indoor scan: scanned\n" + scanDetailsListString.toString());
            Logger.debug(LOG_TAG, "Indoor scan: found \n" + foundDetailsListString.toString());
            // With no known hotspot in range nothing is reported, and any expiry already pending
            // keeps counting down.
            if (foundWiFi.size() == 0) return;

            // The strongest matched access point alone decides the position.
            Hotspot hotspot = indoorHotSpotTable.get(foundWiFi.get(0).getBSSID().toLowerCase());
            Location location = LocationHelper.getLocationFromString(hotspot.getGeoLocation());
            Logger.info(LOG_TAG, "Indoor location: " + location.getLatitude() + " " + location.getLongitude() + " " + hotspot.getLocationName());

            if (listener != null) {
                listener.onIndoorLocation(new ExtendLocation(location, hotspot.getLocationName(), hotspot.getBuilding(), hotspot.getFloor()));

                // The hotspot's own validity time wins when it is positive; a null or 0 value
                // falls back to the default.
                int timeValue = validityDefaultTime;
                if (hotspot.getValidityTime() != null && hotspot.getValidityTime() > 0) {
                    timeValue = hotspot.getValidityTime();
                }

                // Removing first keeps at most one expiry pending, so each new match restarts the
                // countdown.
                indoorHotSpotValidityTimeHandler.removeCallbacks(indoorHotSpotValidityTimeRunnable);
                // Seconds are converted to milliseconds: a validity of 120 gives a null report
                // 120000 ms later. A default of -1 schedules nothing, and 0 reports null almost at
                // once.
                if (timeValue >= 0)
                    indoorHotSpotValidityTimeHandler.postDelayed(indoorHotSpotValidityTimeRunnable, timeValue * 1000);

            } else {
                Logger.warn(LOG_TAG, "Listener is NULL !");
            }
        } catch (Exception e) {
            // Any failure, such as an unparsable geo string, only drops this scan result.
            Logger.warn(LOG_TAG, "resolving indoor location error:", e);
        }
    }

    /**
     * Protected so that a subclass can move the blocking server lookup onto another thread.
     */
    protected void requestHotspots() {
        if (!restService.isEnabledIndoorLocation()) return;

        Hotspot[] hotspots = restService.getHotspots();
        if (hotspots == null) return;

        for (Hotspot hotspot : hotspots) {
            if (!TextUtils.isEmpty(hotspot.getMacAddress_2_4_gh()))
                indoorHotSpotTable.put(hotspot.getMacAddress_2_4_gh().toLowerCase(), hotspot);
            if (!TextUtils.isEmpty(hotspot.getMacAddress_5_gh()))
                indoorHotSpotTable.put(hotspot.getMacAddress_5_gh().toLowerCase(), hotspot);
        }
    }

}
