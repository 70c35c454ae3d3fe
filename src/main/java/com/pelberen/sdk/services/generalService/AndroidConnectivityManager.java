/*
 * Tracks the device's network connection and republishes each change as a sticky
 * ConnectionChangeEvent on the SDK event bus. afterInject registers the object on the GENERAL bus
 * and seeds isConnected and connectionType from the platform ConnectivityManager. Each incoming
 * DeviceConnectivityChangeEvent is stored in latestEvent. It is then applied at once, or deferred
 * while it reports a connection the device does not yet show. Applying an event shifts the current
 * values into the preview fields and lastConnectionData, so callers can compare the states before
 * and after the most recent change.
 */
package com.pelberen.sdk.services.generalService;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelberen.sdk.models.ConnectionData;
import com.pelberen.sdk.models.ConnectionType;
import com.pelberen.sdk.models.EventBusType;
import com.pelberen.sdk.receivers.events.DeviceConnectivityChangeEvent;
import com.pelberen.sdk.services.generalService.events.ConnectionChangeEvent;
import com.pelberen.sdk.utils.SdkEventBusProvider;

import org.greenrobot.eventbus.Subscribe;

public class AndroidConnectivityManager
{
    private final String TAG = AndroidConnectivityManager.class.getSimpleName();

    ConnectivityManager connectivityManager;

    private Boolean isConnected;
    private ConnectionType connectionType;

    /**
     * Both start as a disconnected ConnectionData with no details. currentConnectionData stays
     * that way until the first event is applied, even if initialize has already set isConnected to
     * true.
     */
    private ConnectionData lastConnectionData = new ConnectionData(false, null, null, null, 0, false, false);
    private ConnectionData currentConnectionData = new ConnectionData(false, null, null, null, 0, false, false);

    /**
     * These receive isConnected and connectionType as they were just before the latest applied
     * event.
     */
    private ConnectionType previewConnectionType = ConnectionType.Unknown;
    private Boolean previewActiveConnection = false;

    /**
     * The most recently received connectivity event; only this one may be applied.
     */
    private volatile DeviceConnectivityChangeEvent latestEvent;

    /**
     * connectivityManager must already be set, since initialize dereferences it without a null
     * check.
     */
    void afterInject() {
        SdkEventBusProvider.register(this, EventBusType.GENERAL);

        initialize();
    }

    /**
     * Maps the active network to a state. No active network gives None and false, mobile or Wi-Fi
     * give their type and true, and any other transport gives Unknown and false.
     */
    private void initialize(){

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if (activeNetwork == null) {
            this.connectionType = ConnectionType.None;
            this.isConnected = false;
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            this.connectionType = ConnectionType.Mobile;
            this.isConnected = true;
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            this.connectionType = ConnectionType.Wifi;
            this.isConnected = true;
        } else {
            this.connectionType = ConnectionType.Unknown;
            this.isConnected = false;
        }

    }

    public ConnectionType getPreviewConnectionType() {
        return previewConnectionType;
    }

    public void setPreviewConnectionType(ConnectionType previewConnectionType) {
        this.previewConnectionType = previewConnectionType;
    }

    public Boolean getPreviewActiveConnection() {
        return previewActiveConnection;
    }

    public void setPreviewActiveConnection(Boolean previewActiveConnection) {
        this.previewActiveConnection = previewActiveConnection;
    }

    public void setConnectionType(ConnectionType connectionType) {
        this.connectionType = connectionType;
    }

    public Boolean isConnected() {
        return isConnected;
    }

    public void setConnected(Boolean connected) {
        isConnected = connected;
    }

    public ConnectionType getConnectionType() {
        return this.connectionType;
    }

    public ConnectionData getConnectionData()
    {
        return this.currentConnectionData;
    }

    /**
     * Asks the platform directly instead of reading the cached fields. A missing manager or no
     * active network both count as unavailable.
     */
    public boolean isDeviceNetworkAvailable() {
        boolean isDeviceNetworkAvailable = false;

        if (connectivityManager != null)
        {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                isDeviceNetworkAvailable = activeNetworkInfo.isConnected();
            }
        }
        return isDeviceNetworkAvailable;
    }

    /**
     * True when the last applied event's data is not equal to the data before it. Before any
     * event, the result depends on how ConnectionData.equals treats the two identical initial
     * values.
     */
    public boolean getIsConnectionChanged()
    {
        return !this.currentConnectionData.equals(this.lastConnectionData);
    }

    /**
     * Polls until the platform reports a connected active network, then applies the event. The
     * recursive call is virtual, so in AndroidConnectivityManager_ each retry goes through the
     * override and runs one second later on a background thread.
     */
    protected void handleConnectionChangeEventDelayed(DeviceConnectivityChangeEvent event) {

        boolean connected = isDeviceNetworkAvailable();
        if(!connected)
        {
            handleConnectionChangeEventDelayed(event);
        }
        else
        {
            handleConnectionChangeEvent(event);
        }
    }

    /**
     * Synchronized so that immediate and deferred calls from different threads update the related
     * fields together.
     */
    private synchronized void handleConnectionChangeEvent(DeviceConnectivityChangeEvent event)
    {
        // Drops an event superseded while it waited. For example, a deferred connected event is
        // ignored if a disconnected event arrived in the meantime, because latestEvent then points
        // to the newer event.
        if (event != latestEvent) {
            return;
        }

        // The old values must be copied before the event's values overwrite them below.
        this.previewActiveConnection = isConnected;
        this.previewConnectionType = connectionType;

        this.isConnected = event.connectionData.isConnected();
        this.connectionType = event.connectionData.getConnectionType();

        this.lastConnectionData = this.currentConnectionData;
        this.currentConnectionData = event.connectionData;

        // Sticky, so a subscriber that registers later still receives the latest connection state.
        SdkEventBusProvider.get().postSticky(new ConnectionChangeEvent(event.connectionData));
    }

    @Subscribe(priority = 10) // this handler will be called before other general service handlers
    public void onEvent(DeviceConnectivityChangeEvent event)
    {
        // Recorded first, so any older event still waiting for the network is discarded when it
        // next retries.
        latestEvent = event;

        // if the new connection is connected, handle event only if device network available, other wise wait one sec and check again recursively
        if(event.connectionData.isConnected() && !isDeviceNetworkAvailable())
        {
            handleConnectionChangeEventDelayed(event);
        }
        else
        {
            // Disconnect events, and connect events the device already shows, are applied on the
            // posting thread.
            handleConnectionChangeEvent(event);
        }

    }
}
