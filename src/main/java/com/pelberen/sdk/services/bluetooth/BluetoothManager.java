/*
 * Coordinates Bluetooth for the SDK. It creates a BluetoothLEController and a
 * Bluetooth3DeviceController, starts and stops both, and reacts to adapter and device broadcasts.
 * initialize() builds the controllers, two broadcast receivers and an A2DP profile proxy;
 * connect() registers the receivers and starts both controllers, and disconnect() undoes that. The
 * adapter receiver stops the controllers when Bluetooth turns off and starts them again when it
 * turns on, and restart() uses that path to cycle the adapter. The device listener tracks the last
 * connected device, which the headset checks read, while the A2DP proxy is static and shared
 * across instances.
 */
package com.pelberen.sdk.services.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAssignedNumbers;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.common.SoundManager;
import com.pelberen.sdk.services.events.BluetoothConnectivityChange;
import com.pelberen.sdk.services.events.BluetoothEnabledChangedEvent;
import com.pelberen.sdk.utils.SdkEventBusProvider;

public class BluetoothManager implements BluetoothLeDeviceControllerListener, Bluetooth3DeviceControllerListener {
    private static final String TAG = "BluetoothManager";


    /**
     * Set by the profile listener when the A2DP proxy connects and cleared when it disconnects.
     * isA2dpActive() reads it.
     */
    private static BluetoothA2dp bluetoothA2dp;

    /**
     * Last device the device receiver reported as connected. It is cleared only when a device with
     * the same address disconnects.
     */
    private BluetoothDevice bluetoothDevice;
    private BluetoothLEController bluetoothLEController;
    private Bluetooth3DeviceController bluetooth3DeviceController;
    private BroadcastReceiver bluetoothAdapterBroadcastReceiver;

    private BluetoothBroadcastReceiver bluetoothBroadcastReceiver;

    public static boolean isA2dpPlaying;

    /**
     * Set by restart() so the next STATE_OFF turns the adapter back on. It is cleared once
     * enable() is issued.
     */
    private boolean restartingAdapter = false;

    SoundManager soundManager;

    /**
     * Injected by BluetoothManager_ before initialize() runs. initialize() passes it to the
     * controllers, the receivers and the profile proxy request.
     */
    Context context;

    /**
     * Must run after context is set and before connect() or disconnect(), because both use the
     * controllers and receivers built here.
     */
    public synchronized void initialize() {
        Logger.debug(TAG, "initialize");

        bluetoothDevice = null;

        bluetoothLEController = new BluetoothLEController(context, BluetoothManager.this);
        bluetooth3DeviceController = new Bluetooth3DeviceController(this);

        bluetoothAdapterBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || intent.getAction() == null) {
                    return;
                }

                // Any new ACL link prompts the other device controller to try again. The LE
                // controller is left to its own cycle.
                if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
                    Logger.debug(TAG, "STATE_ON");

                    bluetooth3DeviceController.connect();
                } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

                    switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                        // Enabled-state events are posted on the TURNING states, before the
                        // adapter finishes switching.
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Logger.debug(TAG, "STATE_TURNING_OFF");
                            SdkEventBusProvider.get().post(new BluetoothEnabledChangedEvent(false));
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            Logger.debug(TAG, "STATE_OFF");

                            bluetooth3DeviceController.disconnect();
                            bluetoothLEController.disconnect();
                            // Only a shutdown requested by restart() turns the adapter back on.
                            // The STATE_ON broadcast that follows then reconnects both
                            // controllers.
                            if(restartingAdapter && BluetoothAdapter.getDefaultAdapter()!=null)
                            {
                                BluetoothAdapter.getDefaultAdapter().enable();
                                restartingAdapter = false;
                            }
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Logger.debug(TAG, "STATE_TURNING_ON");
                            SdkEventBusProvider.get().post(new BluetoothEnabledChangedEvent(true));
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Logger.debug(TAG, "STATE_ON");
                            // Both controllers start again, so LE devices get a fresh round built
                            // from the bonded list.
                            bluetooth3DeviceController.connect();
                            bluetoothLEController.connect();
                            break;
                    }
                }
            }
        };

        // The device receiver gets the headset, bond, vendor event and A2DP intents registered in
        // registerBroadcastReceivers and reports back through this listener.
        bluetoothBroadcastReceiver = new BluetoothBroadcastReceiver(context, new BluetoothBroadcastReceiver.BluetoothBroadcastReceiverListener() {
            @Override
            public void onNewBluetoothDevice(boolean isAvailable) {
                Logger.debug(TAG, "onNewBluetoothDevice isConnected " + isAvailable);
                if (isAvailable) {
                    bluetooth3DeviceController.connect();
                }
            }

            @Override
            public void onDeviceConnectionStateChanged(boolean isConnected, BluetoothDevice bluetoothDevice) {
                Logger.debug(TAG, "onDeviceConnectionStateChanged: isConnected " + isConnected + " bluetoothDevice name " + bluetoothDevice.getName());

                if (isConnected) {
                    BluetoothManager.this.bluetoothDevice = bluetoothDevice;
                    bluetooth3DeviceController.connect();
                } else {
                    // A disconnect clears the remembered device only when the addresses match, so
                    // another device going away keeps the current one.
                    if (BluetoothManager.this.bluetoothDevice != null && bluetoothDevice != null) {
                        if (TextUtils.equals(BluetoothManager.this.bluetoothDevice.getAddress(), bluetoothDevice.getAddress())) {
                            BluetoothManager.this.bluetoothDevice = null;
                        }
                    }
                }

                // Posted for connects and disconnects alike, carrying the device that changed.
                SdkEventBusProvider.get().post(new BluetoothConnectivityChange(isConnected, bluetoothDevice));
            }
        }, soundManager);

        BluetoothProfile.ServiceListener listener = new BluetoothProfile.ServiceListener() {
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                Logger.debug(TAG, "onServiceConnected profile: " + profile);
                if (profile == BluetoothA2dp.A2DP) {
                    BluetoothManager.bluetoothA2dp = (BluetoothA2dp) proxy;
                    Logger.debug(TAG, "isA2dpActive " + isA2dpActive());
                }
            }

            public void onServiceDisconnected(int profile) {
                Logger.debug(TAG, "onServiceDisconnected profile: " + profile + "isA2dpActive " + isA2dpActive());
                if (profile == BluetoothA2dp.A2DP) {
                    BluetoothManager.bluetoothA2dp = null;
                }
            }
        };

        if (BluetoothAdapter.getDefaultAdapter() != null) {
            // The request is asynchronous: the proxy arrives later in onServiceConnected, so
            // isA2dpActive() returns false until then.
            BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, listener, BluetoothProfile.A2DP);
        }
    }


    /**
     * True when the adapter is on and the HEADSET profile is connected, whatever kind of device
     * holds it. isBluetoothHeadsetConnected also excludes hands-free classes.
     */
    public boolean isBluetoothAudioConnected() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled() && bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return false;
        }

        // Checks the remembered device, not the device that holds the profile. When its class is
        // hands-free, car audio or wearable headset, the answer is false even with HEADSET
        // connected.
        if (isHandsFreeDevice(bluetoothDevice)) {
            return false;
        }

        return bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
    }

    /**
     * Compares the full device class, major and minor bits, against three audio classes. A null
     * device returns false, and BluetoothUtils would give -1, which matches none of them.
     */
    public boolean isHandsFreeDevice(BluetoothDevice bluetoothDevice) {

        if (bluetoothDevice == null) {
            return false;
        }

        int deviceClass = BluetoothUtils.getDeviceClass(bluetoothDevice);

        if (deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE ||
                deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO ||
                deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET) {

            return true;
        }

        return false;
    }

    /**
     * Requires initialize() first. Registering the receivers here ties their lifetime to the
     * connect() and disconnect() pair.
     */
    public void connect() {
        registerBroadcastReceivers();

        bluetooth3DeviceController.connect();
        bluetoothLEController.connect();
    }

    public void disconnect() {

        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered, so this expects a prior connect().
        unregisterBroadcastReceivers();

        bluetooth3DeviceController.disconnect();
        bluetoothLEController.disconnect();
    }


    /**
     * True when any connected A2DP device is streaming. False while no proxy is held.
     */
    public static boolean isA2dpActive() {
        if (bluetoothA2dp == null) {
            return false;
        }

        for (BluetoothDevice device : bluetoothA2dp.getConnectedDevices()) {
            if (bluetoothA2dp.isA2dpPlaying(device)) {
                return true;
            }
        }


        return false;
    }

    /**
     * Disables the adapter and flags the restart. The STATE_OFF broadcast then disconnects the
     * controllers and enables the adapter again, which leads to STATE_ON and a reconnect. Those
     * broadcasts arrive only while the receivers from connect() are registered.
     */
    public void restart()
    {
        if(BluetoothAdapter.getDefaultAdapter()==null)
        {
            return;
        }
        restartingAdapter = true;

        BluetoothAdapter.getDefaultAdapter().disable();
    }

    private void registerBroadcastReceivers() {

        IntentFilter bluetoothIntentFilter = new IntentFilter();
        bluetoothIntentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        bluetoothIntentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        bluetoothIntentFilter.addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
        bluetoothIntentFilter.addCategory(BluetoothHeadset.VENDOR_SPECIFIC_HEADSET_EVENT_COMPANY_ID_CATEGORY + "." + BluetoothAssignedNumbers.PLANTRONICS);
        bluetoothIntentFilter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);

        context.registerReceiver(bluetoothBroadcastReceiver, bluetoothIntentFilter);

        // Second filter, for the adapter receiver: adapter on/off changes and new ACL links.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        context.registerReceiver(bluetoothAdapterBroadcastReceiver, intentFilter);
    }

    private void unregisterBroadcastReceivers() {

        context.unregisterReceiver(bluetoothBroadcastReceiver);
        context.unregisterReceiver(bluetoothAdapterBroadcastReceiver);
    }

    /**
     * Only logs. The next LE round starts on another connect() or on a STATE_ON broadcast.
     */
    @Override
    public void onFailedToConnectToAllBluetoothLeDevices() {
        Logger.debug(TAG, "onFailedToConnectToAllBluetoothLeDevices");
    }

    @Override
    public void onFailedToConnectToAllBluetooth3Devices() {
    }
}
