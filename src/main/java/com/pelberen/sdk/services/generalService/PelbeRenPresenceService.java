/*
 * Keeps a cached snapshot of device state (battery, Bluetooth, Wi-Fi, cellular, network type,
 * signal level, location, XMPP availability and application data) and publishes it through
 * XmppService when something relevant changes. afterInject seeds the cache from system services
 * and registers the event handlers. Each handler updates its piece of state and then calls
 * publishPelbeRenPresence, most of them only when the value really changed. Publishing happens
 * only between initialize and stop, so events that arrive outside that window only update the
 * cache. Location is attached only when isPublishLocation allows it, based on settings,
 * permissions and the user's current presence.
 */
package com.pelberen.sdk.services.generalService;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.pelberen.sdk.R;
import com.pelberen.sdk.common.PermissionsManager;
import com.pelberen.sdk.common.SettingsProvider;
import com.pelberen.sdk.models.BluetoothStatus;
import com.pelberen.sdk.models.ConnectionType;
import com.pelberen.sdk.models.Connectivity;
import com.pelberen.sdk.models.EventBusType;
import com.pelberen.sdk.models.NetworkType;
import com.pelberen.sdk.models.WifiStatus;
import com.pelberen.sdk.models.location.ExtendLocation;
import com.pelberen.sdk.models.location.UserLocationMethod;
import com.pelberen.sdk.models.presence.Presence;
import com.pelberen.sdk.models.presence.PelbeRenPresence;
import com.pelberen.sdk.models.userProfile.CellularStatus;
import com.pelberen.sdk.receivers.events.BatteryLevelChangedEvent;
import com.pelberen.sdk.receivers.events.DeviceConnectivityChangeEvent;
import com.pelberen.sdk.services.Location.LocationService;
import com.pelberen.sdk.services.bluetooth.BluetoothManager;
import com.pelberen.sdk.services.events.BluetoothEnabledChangedEvent;
import com.pelberen.sdk.services.generalService.events.ChangeDeviceLocationModeEvent;
import com.pelberen.sdk.services.generalService.events.LocationChangedEvent;
import com.pelberen.sdk.services.xmpp.XmppMyUserPresenceChangeEvent;
import com.pelberen.sdk.services.xmpp.XmppService;
import com.pelberen.sdk.utils.NetworkUtil;
import com.pelberen.sdk.utils.SdkEventBusProvider;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class PelbeRenPresenceService {
    Context context;

    /**
     * These fields have no access modifier so the subclass PelbeRenPresenceService_ in the same
     * package can assign them in init_ before afterInject runs.
     */
    TelephonyManager telephonyManager;
    WifiManager wifiManager;
    ConnectivityManager connectivityManager;
    LocationService locationService;
    BluetoothManager bluetoothManager;
    XmppService xmppService;
    SettingsProvider settingsProvider;
    RestService restService;
    PermissionsManager permissionsManager;

    private int batteryLevel = 0;
    private ConnectionType connectionType;
    private boolean isWifiEnabled;
    private boolean isMobileEnabled;
    /**
     * Starts as Unknown so that setConnectivity can recognise its first call and store the value
     * without publishing.
     */
    private Connectivity connectivity = Connectivity.Unknown;
    private NetworkType networkType;
    private boolean isGpsEnabled;
    private int signalLevel = 0;
    private boolean isInitialized;
    private boolean isBluetoothEnabled;
    /**
     * Stays null until setApplicationData is called; a null argument is stored as an empty string
     * instead.
     */
    private String applicationData = null;
    private PelbeRenPresence pelbeRenPresence;
    /**
     * Battery levels that cause a publish. A level between two triggers is only cached and goes
     * out with the next publish caused by something else.
     */
    private final List<Integer> batteryLevelTriggers = new ArrayList<>(Arrays.asList(1,5,10,25,50,75,100));

    private Presence myPresence;

    /**
     * Needs every injected manager to be set already, which is why init_ calls it last. The seeded
     * values let the first publish from initialize carry real connection data before any change
     * event arrives.
     */
    protected void afterInject() {
        SdkEventBusProvider.register(this,EventBusType.GENERAL,EventBusType.XMPP);

        connectionType = getConnectionType();
        isWifiEnabled = getIsWifiEnabled();
        isMobileEnabled = getIsMobileEnabled();
        isBluetoothEnabled = bluetoothManager.isBluetoothEnabled();
        // Must come after connectionType and isWifiEnabled, because getNetworkType reads both
        // through getWifiStatus.
        networkType = getNetworkType();
        signalLevel = getSignalStrength();
        // publishPelbeRenPresence treats a null presence as no availability.
        myPresence = xmppService.getLastPresence();
    }

    /**
     * Turns publishing on and sends the first snapshot right away.
     */
    public void initialize() {
        isInitialized = true;
        publishPelbeRenPresence();
    }
    /**
     * Does not unregister from the event buses. Later events still update the cached fields, but
     * publishPelbeRenPresence returns early.
     */
    public void stop() {
        isInitialized = false;
    }

    /**
     * The limit counts bytes in the platform default charset, not characters. For example, 1000
     * two-byte UTF-8 characters make 2000 bytes and are accepted, while 1100 make 2200 and throw.
     * When it throws, the previous value is kept. Nothing is published here; the new value goes
     * out with the next publish.
     */
    public void setApplicationData(String applicationData) throws Exception {
       if (applicationData == null) {
            this.applicationData = "";
            return;
        }
        int size = applicationData.getBytes().length;

        if (size > 2048) {
           throw new Exception(context.getString(R.string.application_data_size_excaption));
        }
        this.applicationData = applicationData;
    }

    public PelbeRenPresence getPelbeRenPresence() {
        return pelbeRenPresence;
    }

    /**
     * Both the location setting and the permissions manager must allow publishing. If the location
     * method is OFF, location is shared only for an emergency presence. Otherwise a standby
     * presence blocks it unless that presence is an emergency. For example, with the method not
     * OFF and a presence that is standby but not an emergency, this returns false.
     */
    public boolean isPublishLocation() {
        boolean isPublicLocationAllowed = settingsProvider.getSettingsModel().isUseLocation() &&
                permissionsManager!=null && permissionsManager.isPublishLocationAllowed();

        if (!isPublicLocationAllowed) {
            return false;
        }

        UserLocationMethod userLocationMethod = settingsProvider.getSettingsModel().getUserLocationMethod();
        if (userLocationMethod == UserLocationMethod.OFF) {
            return myPresence != null && myPresence.isEmergency();
        }

        if (myPresence != null && myPresence.isStandby()) {
            return myPresence.isEmergency();
        }
        return true;
    }

    /**
     * Uses the same check as publishPelbeRenPresence, so callers get a location exactly when a
     * published snapshot would carry one.
     */
    public ExtendLocation getLastLocationIfEnable() {
        boolean isPinging = isPublishLocation();
        if (!isPinging){
            return null;
        }

        return locationService.getLastPublicLocation();
    }

    /**
     * The first change away from Unknown is only stored. After that, every call publishes, even
     * when the new value equals the old one.
     */
    public void setConnectivity(Connectivity connectivity) {
        Connectivity prevConnectivity =this.connectivity;
        this.connectivity = connectivity;
        if (prevConnectivity!=Connectivity.Unknown) {
            publishPelbeRenPresence();
        }
    }

    /**
     * A connected Wi-Fi status wins. Otherwise the mobile type is taken from the active network,
     * which NetworkUtil receives even when it is null.
     */
    private NetworkType getNetworkType() {
        if (getWifiStatus() == WifiStatus.Connected)
            return NetworkType.NETWORK_TYPE_WIFI;

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return NetworkUtil.getMobileNetworkType(networkInfo);
    }

    private boolean getIsWifiEnabled() {
       return wifiManager.isWifiEnabled();
    }

    /**
     * Calls the hidden getMobileDataEnabled method by reflection on a freshly fetched
     * ConnectivityManager. Any failure, such as the method being missing or access being refused,
     * leaves the result false.
     */
    private boolean getIsMobileEnabled() {
        boolean mobileDataEnabled = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            try {
                Class<?> cmClass = Class.forName(cm.getClass().getName());
                Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
                method.setAccessible(true);
                mobileDataEnabled = (Boolean) method.invoke(cm);
            } catch (Exception e) {
                //nothing to do here
            }
        }
        return mobileDataEnabled;
     }

    /**
     * On API 28 and later, the level comes from TelephonyManager.getSignalStrength, or 0 if that
     * is null. Earlier APIs need coarse location on 23 and later, otherwise they return 0. They
     * then scan the cell list and return the level of the first registered cell of a recognised
     * type, or 0 if there is none.
     */
    private int getSignalStrength() {
        if (Build.VERSION.SDK_INT >= 28) {
           SignalStrength signalStrength = telephonyManager.getSignalStrength();
            if (signalStrength!=null) {
                return signalStrength.getLevel();
            }
        }
        else {

            if (Build.VERSION.SDK_INT >= 23) {
                if (context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return 0;
                }
            }

            List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
            if (cellInfoList != null) {
                for (int i = 0; i < cellInfoList.size(); i++) {
                    if (cellInfoList.get(i).isRegistered()) {
                        // CellInfoWcdma only exists from API 18, so the type check is guarded by
                        // the version.
                        if (Build.VERSION.SDK_INT >= 18 && cellInfoList.get(i) instanceof CellInfoWcdma) {
                            return ((CellInfoWcdma) cellInfoList.get(i)).getCellSignalStrength().getLevel();
                        } else if (cellInfoList.get(i) instanceof CellInfoGsm) {
                            return ((CellInfoGsm) cellInfoList.get(i)).getCellSignalStrength().getLevel();
                        } else if (cellInfoList.get(i) instanceof CellInfoLte) {
                            return ((CellInfoLte) cellInfoList.get(i)).getCellSignalStrength().getLevel();
                        } else if (cellInfoList.get(i) instanceof CellInfoCdma) {
                            return ((CellInfoCdma) cellInfoList.get(i)).getCellSignalStrength().getLevel();
                        }

                    }
                }
            }
        }
        return 0;
    }

    /**
     * Anything other than mobile or Wi-Fi, such as ethernet, maps to Unknown. No active network
     * maps to None.
     */
    private ConnectionType getConnectionType()
    {

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        ConnectionType connectionType;
        if (activeNetwork == null) {
            connectionType = ConnectionType.None;
        }
        else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            connectionType =  ConnectionType.Mobile;
        }
        else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            connectionType =  ConnectionType.Wifi;
        }
        else {
            connectionType =  ConnectionType.Unknown;
        }

        return connectionType;
    }

    private BluetoothStatus getBluetoothStatus() {
        if (!isBluetoothEnabled){
            return BluetoothStatus.Off;
        }
        // Connected means Bluetooth is on and an audio device is connected; any other enabled
        // state reports On.
        if (bluetoothManager.isBluetoothAudioConnected()){
            return BluetoothStatus.Connected;
        }
        return BluetoothStatus.On;
    }

    private WifiStatus getWifiStatus() {
        if (!isWifiEnabled){
            return WifiStatus.Off;
        }
        // Uses the cached connectionType, so a change in status shows only after a
        // DeviceConnectivityChangeEvent or afterInject updates it.
        if (connectionType == ConnectionType.Wifi){
            return WifiStatus.Connected;
        }
        return WifiStatus.On;
    }

    /**
     * If mobile data is on but the network type is Wi-Fi while Wi-Fi is reported off, or is NONE,
     * this returns null rather than a status. For example, with isMobileEnabled true,
     * isWifiEnabled false and networkType NONE, the result is null.
     */
    private CellularStatus getCellularStatus() {
        if (!isMobileEnabled)
        {
            return CellularStatus.Off;
        }

        if (isWifiEnabled && networkType == NetworkType.NETWORK_TYPE_WIFI)
        {
            return CellularStatus.On;
        }

        if(networkType == NetworkType.NETWORK_TYPE_WIFI || networkType == NetworkType.NETWORK_TYPE_NONE)
        {
            return null;
        }
        return CellularStatus.Connected;
    }

    /**
     * Builds a new snapshot each time. The field is replaced only after the XMPP call returns, so
     * getPelbeRenPresence gives the last snapshot handed to it.
     */
    private void publishPelbeRenPresence() {
        if (!isInitialized) {
            return;
        }
        boolean isPinging = isPublishLocation();
        // The location is read once, through the same gate as getLastLocationIfEnable.
        ExtendLocation location = isPinging ? locationService.getLastPublicLocation() : null;
        PelbeRenPresence pelbeRenPresence = new PelbeRenPresence();
        pelbeRenPresence.setConnectivity(connectivity);
        pelbeRenPresence.setBatteryLevel(batteryLevel);
        pelbeRenPresence.setBluetoothStatus(getBluetoothStatus());
        pelbeRenPresence.setGpsStatus(locationService.getGpsStatus());
        pelbeRenPresence.setNetworkType(networkType);
        pelbeRenPresence.setWifiStatus(getWifiStatus());
        pelbeRenPresence.setCellularStatus(getCellularStatus());
        pelbeRenPresence.setSignalLevel(signalLevel);
        pelbeRenPresence.setApplicationData(applicationData);
        // Availability is sent only while the XMPP presence is connected; otherwise it is null.
        pelbeRenPresence.setAvailability(myPresence==null || !myPresence.isConnected() ? null : myPresence.getPresenceMode());
        pelbeRenPresence.setLocation(location);
        xmppService.publishPelbeRenPresence(pelbeRenPresence);

        this.pelbeRenPresence = pelbeRenPresence;
    }


    @Subscribe
    public void onEvent(BluetoothEnabledChangedEvent event) {
        if (isBluetoothEnabled==event.isEnabled()) {
            return;
        }

        isBluetoothEnabled=event.isEnabled();
        publishPelbeRenPresence();
    }


    /**
     * Publishes on every location event with no check for change, because the location is read
     * again from locationService.
     */
    @Subscribe
    public void onEvent(LocationChangedEvent event) {
       publishPelbeRenPresence();
    }

    @Subscribe
    public void onEvent(ChangeDeviceLocationModeEvent event) {
        // Compares the two values carried in the event, not the cached field. The snapshot's GPS
        // status comes from locationService.getGpsStatus, not from isGpsEnabled.
        if (event.isPreviousGpsEnabled()==event.isGpsEnabled()) {
            return;
        }

        isGpsEnabled = event.isGpsEnabled();
        publishPelbeRenPresence();
    }


    /**
     * As a sticky subscriber, it receives the last posted battery level when it registers. For
     * example, a drop from 26 to 25 publishes, while 25 to 24 is only cached.
     */
    @Subscribe(sticky = true)
    public void onEvent(BatteryLevelChangedEvent event) {
        if (batteryLevel == event.level){
            return;
        }
        this.batteryLevel = event.level;

        boolean differenceCanDoPublish = batteryLevelTriggers.contains(this.batteryLevel);
        if (differenceCanDoPublish) {
            publishPelbeRenPresence();
        }
    }

    /**
     * A change in any of the four connection fields refreshes all of them. The signal level is
     * re-read only here, so a signal change on its own never publishes.
     */
    @Subscribe(sticky = true)
    public void onEvent(DeviceConnectivityChangeEvent event) {
        if (networkType==event.connectionData.getNetworkType() &&
                connectionType==event.connectionData.getConnectionType() &&
                isWifiEnabled==event.connectionData.getIsWifiEnabled() &&
                isMobileEnabled==event.connectionData.isMobileEnabled())
        {
            return;
        }

        this.networkType = event.connectionData.getNetworkType();
        this.signalLevel = getSignalStrength();
        this.connectionType = event.connectionData.getConnectionType();
        this.isWifiEnabled = event.connectionData.getIsWifiEnabled();
        this.isMobileEnabled = event.connectionData.isMobileEnabled();
        publishPelbeRenPresence();
    }

    @Subscribe
    public void onEvent(XmppMyUserPresenceChangeEvent event) {
        // The check compares references, so a new Presence object with equal content still
        // triggers a publish.
        if (myPresence == event.presence) {
            return;
        }
        myPresence = event.presence;
        publishPelbeRenPresence();
    }

}
