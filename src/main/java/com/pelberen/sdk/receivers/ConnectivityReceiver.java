/*
 * Watches device connectivity and publishes a sticky DeviceConnectivityChangeEvent holding a
 * ConnectionData snapshot. Below API 23, changes arrive through a NetworkCallback and a
 * PhoneStateListener. At API 23 and above they arrive as broadcasts to this receiver. Every path
 * ends in connectivityChange, which classifies the active network, samples the Wi-Fi and
 * mobile-data switches and the signal level, then posts a connected state at once. A disconnected
 * state is held for two seconds, and any newer change cancels it. Nothing is published until
 * registerReceiver runs, and unregisterReceiver undoes the same API branch.
 */
package com.pelberen.sdk.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelberen.sdk.models.ConnectionData;
import com.pelberen.sdk.models.ConnectionType;
import com.pelberen.sdk.models.NetworkType;
import com.pelberen.sdk.receivers.events.DeviceConnectivityChangeEvent;
import com.pelberen.sdk.utils.NetworkUtil;
import com.pelberen.sdk.utils.SdkEventBusProvider;

import java.lang.reflect.Method;

public class ConnectivityReceiver extends BroadcastReceiver {

    private final String TAG = ConnectivityReceiver.class.getSimpleName();

    public static final String INTENT_ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Grace period before a disconnection is published. A reconnect inside it cancels the pending
     * post.
     */
    private final long DISCONNECTED_EVENT_DELAY_IN_MILLISECONDS = 2000;

    /**
     * Static, so it is shared by every instance. Only the PhoneStateListener used below API 23
     * writes it. Because it starts true, on other paths a Mobile connection depends only on
     * NetworkInfo.isConnected.
     */
    private static boolean isMobileDataConnected = true; /*This variable is false when the data is disconnected*/

    /**
     * Stays null below Lollipop. It is built in the constructor but is only registered by
     * registerNetworkConnectivityCallback.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * The disconnect event waiting for its delayed post. Each new change sets it to null, so a
     * stale delayed post finds null and publishes nothing.
     */
    private DeviceConnectivityChangeEvent lastDisconnectEvent;
    /**
     * A no-argument Handler binds to the constructing thread's Looper, so delayed disconnect posts
     * run on that thread.
     */
    private Handler handler = new Handler();
    private Object syncObject = new Object();

    private Context context;
    private boolean isWifiEnabled;
    private boolean isMobileDataEnabled;

    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;

    /**
     * Takes a snapshot of the Wi-Fi and mobile-data switches and prepares the network callback,
     * but registers nothing.
     */
    public ConnectivityReceiver(Context context) {
        this.context = context;
        this.isWifiEnabled = isWifiEnabled(context);
        this.isMobileDataEnabled = isMobileDataEnabled(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    // Both callbacks ignore the Network argument and re-sample the whole state
                    // through connectivityChange.
                    connectivityChange();
                }


                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    connectivityChange();
                }
            };
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Replaces the stored context with the one supplied by the broadcast, which
        // connectivityChange then uses.
        this.context = context;
        // Only the connectivity action triggers a refresh. Other actions delivered here, such as
        // the Wi-Fi state action registered in registerReceiver, have no effect.
        if (intent.getAction().equals(INTENT_ACTION_CONNECTIVITY_CHANGE)) {
            connectivityChange();
        }
    }

    private void connectivityChange() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null when no network is active; getConnectionType maps that to None.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        ConnectionType connectionType = getConnectionType(activeNetwork);
        NetworkType networkType = getNetworkType(connectionType, activeNetwork);
        isWifiEnabled = isWifiEnabled(context);
        isMobileDataEnabled = isMobileDataEnabled(context);

        // Stays 0 below Android P, or when no SignalStrength is available.
        int signalStrengthLevel = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (telephonyManager == null) {
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            }

            if (telephonyManager.getSignalStrength() != null)
                signalStrengthLevel = telephonyManager.getSignalStrength().getLevel();
        }

        // The ternary binds loosest, so the whole OR chain is its condition. Mobile counts only
        // while isMobileDataConnected is true. None and Unknown give false without touching
        // activeNetwork, which is null for None. Example: Wi-Fi with isConnected true gives true;
        // Mobile after the listener reported a data drop gives false.
        boolean isConnected = (connectionType == ConnectionType.Mobile
                && ConnectivityReceiver.isMobileDataConnected)
                || (connectionType == ConnectionType.Wifi)
                || (connectionType == ConnectionType.Ethernet) ?
                activeNetwork.isConnected() : false;

        // Built only for the log line below.
        String message = "isConnected:" + isConnected + "\n";
        message += "connectionType:" + connectionType.name() + "\n";
        message += "networkType:" + networkType.name() + "\n";
        message += "LocalIpAddress:" + NetworkUtil.getLocalIpAddress() + "\n";

        if (handler == null) {
            handler = new Handler();
        }

        if (syncObject == null) {
            syncObject = new Object();
        }

        // Cancels any delayed disconnect post queued by an earlier change, so only the newest
        // state can be published.
        handler.removeCallbacksAndMessages(null);

        // Clearing under the lock means a delayed runnable that already started sees null and
        // skips its post.
        synchronized (syncObject) {
            lastDisconnectEvent = null;
        }

        Log.i(TAG, "connectivityChange:\n" + message);
        if (isConnected) {
            SdkEventBusProvider.get().postSticky(new DeviceConnectivityChangeEvent(new ConnectionData(isConnected, NetworkUtil.getLocalIpAddress(), connectionType, networkType, signalStrengthLevel, isWifiEnabled, isMobileDataEnabled)));
        } else {
            // Disconnection is reported after a delay, unless a newer change clears it first
            lastDisconnectEvent = new DeviceConnectivityChangeEvent(new ConnectionData(isConnected, NetworkUtil.getLocalIpAddress(), connectionType, networkType, signalStrengthLevel, isWifiEnabled, isMobileDataEnabled));
            // After 2000 ms, posts the saved event if nothing cleared it. Example: Wi-Fi drops at
            // 0 s and returns at 1 s; the second call cancels this post and publishes connected,
            // so the disconnect is never published.
            handler.postDelayed(() -> {
                synchronized (syncObject) {
                    if (lastDisconnectEvent != null) {
                        SdkEventBusProvider.get().postSticky(lastDisconnectEvent);
                    }
                }

            }, DISCONNECTED_EVENT_DELAY_IN_MILLISECONDS);
        }
    }

    /**
     * Reads the mobile-data switch through the hidden getMobileDataEnabled method. Any failure,
     * such as a missing method, denied access or a null result, leaves the result false.
     */
    @SuppressLint("PrivateApi")
    private boolean isMobileDataEnabled(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean mobileDataEnabled = false; // Assume disabled
        try {
            // getDeclaredMethod searches only the concrete runtime class, not its superclasses.
            Class cmClass = Class.forName(connectivityManager.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable
            // get the setting for "mobile data"
            mobileDataEnabled = (Boolean) method.invoke(connectivityManager);
        } catch (Exception e) {
            // Some problem accessible private API
        }
        return mobileDataEnabled;
    }

    private NetworkType getNetworkType(ConnectionType connectionType, NetworkInfo activeNetwork) {
        // Mobile takes its subtype from NetworkUtil, and Wi-Fi maps to NETWORK_TYPE_WIFI. Every
        // other type, including Ethernet, maps to NETWORK_TYPE_NONE.
        return (connectionType == ConnectionType.Mobile) ? NetworkUtil.getMobileNetworkType(activeNetwork) : ((connectionType == ConnectionType.Wifi) ? NetworkType.NETWORK_TYPE_WIFI : NetworkType.NETWORK_TYPE_NONE);
    }

    /**
     * Reports whether the Wi-Fi radio is switched on, not whether it is connected.
     */
    private boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * Asks for networks that have internet capability over Wi-Fi or cellular; each onAvailable or
     * onLost then refreshes state.
     */
    private void registerNetworkConnectivityCallback() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return;
        }

        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);

        connMgr.registerNetworkCallback(builder.build(), networkCallback);
    }

    private void unregisterNetworkConnectivityCallback() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return;
        }

        connMgr.unregisterNetworkCallback(networkCallback);
    }


    /**
     * Null maps to None, and any type other than mobile, Wi-Fi or Ethernet stays Unknown.
     */
    private ConnectionType getConnectionType(NetworkInfo activeNetwork) {
        ConnectionType connectionType = ConnectionType.Unknown;
        if (activeNetwork == null) {
            connectionType = ConnectionType.None;
        } else {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                connectionType = ConnectionType.Mobile;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                connectionType = ConnectionType.Wifi;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) {
                connectionType = ConnectionType.Ethernet;
            }
        }
        return connectionType;
    }

    /**
     * Below API 23, uses the network callback plus a data-connection listener. From API 23,
     * registers this receiver for the connectivity and Wi-Fi state actions.
     */
    public void registerReceiver() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            registerNetworkConnectivityCallback();

            if (telephonyManager == null) {
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            }

            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onDataConnectionStateChanged(int state) {
                    super.onDataConnectionStateChanged(state);
                    // Updates the shared flag before refreshing, so connectivityChange sees the
                    // new data state.
                    ConnectivityReceiver.isMobileDataConnected = state == TelephonyManager.DATA_CONNECTED;
                    connectivityChange();
                }
            };
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

        } else {
            context.registerReceiver(this, new IntentFilter(INTENT_ACTION_CONNECTIVITY_CHANGE));
            context.registerReceiver(this, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
        }
    }

    /**
     * Undoes the same branch that registerReceiver chose. A single unregisterReceiver call removes
     * this receiver from both of its filters.
     */
    public void unregisterReceiver() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            unregisterNetworkConnectivityCallback();
            if (telephonyManager != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } else {
            context.unregisterReceiver(this);
        }
    }

    /**
     * Uses the stored context. Returns true only when the active network is mobile and connected;
     * it ignores isMobileDataConnected.
     */
    public boolean getIsConnectedToMobileNetwork(){
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        if (activeInfo == null) {
            return false;
        }else{
            return (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) && 
                (activeInfo.isConnected());
        }
    }

    /**
     * Static and safe with a null context. Returns true when any active network is connected,
     * whatever its type.
     */
    public static boolean getIsConnectedToNetwork(Context context){
        if (context == null) {
            return false;
        }
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null){
            return false;
        } else {
            return networkInfo.isConnected();
        }
    }
}
