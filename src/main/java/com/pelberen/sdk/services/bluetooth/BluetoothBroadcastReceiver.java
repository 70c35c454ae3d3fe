/*
 * Handles system Bluetooth broadcasts and routes each one by its action. A2DP playing-state
 * changes update BluetoothManager.isA2dpPlaying. Bond completions for recognised devices notify
 * the listener, and headset connection changes are forwarded along with the device.
 * Vendor-specific headset "TALK" events become ExternalPttEvent posts. Recognised devices are the
 * name BTR155Z plus any name that is a key in the JSON object loaded once in the constructor; all
 * other actions are ignored.
 */
package com.pelberen.sdk.services.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.common.SoundManager;
import com.pelberen.sdk.receivers.events.ExternalPttEvent;
import com.pelberen.sdk.utils.SdkEventBusProvider;

import org.json.JSONObject;

public class BluetoothBroadcastReceiver extends BroadcastReceiver {
    private final String TAG = BluetoothBroadcastReceiver.class.getSimpleName();

    //Devices
    static final String SIYATA_PTT_DEVICE_NAME = "Siyata BT";
    static final String DELKING_PTT_DEVICE_NAME = "DellKing PTT Mic";
    static final String BTH_300_PTT_DEVICE_NAME = "BTH-300-PTT";
    static final String BTH_300_PTT_SIYATA_DEVICE_NAME = "Siyata BTH300";
    static final String OCW_HEADSET_KODIAK = "OCW_HEADSET_KODIAK";

    /**
     * Keyed by device name; a bonded device whose name is a key here counts as a recognised
     * device.
     */
    private JSONObject bluetoothLeDevicesJSONObject;
    private BluetoothBroadcastReceiverListener bluetoothBroadcastReceiverListener;

    public BluetoothBroadcastReceiver(Context context, BluetoothBroadcastReceiverListener bluetoothBroadcastReceiverListener, SoundManager soundManager) {
        this.bluetoothBroadcastReceiverListener = bluetoothBroadcastReceiverListener;
        // Parsed once at construction, so every later bond event looks up the same object.
        bluetoothLeDevicesJSONObject = BluetoothLEController.parseBluetoothLeDevicesJson(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts with no action cannot be routed and are dropped.
        if(action == null){
            return;
        }
        switch (action) {
            case BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED:
                // A missing state extra defaults to not playing, so it is treated as a stop.
                if (intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothA2dp.STATE_NOT_PLAYING) == BluetoothA2dp.STATE_PLAYING) {
                    //Current profile state playing
                    Logger.debug(TAG,"A2DP start playing");
                    // Playing is recorded only while A2DP is the active profile, but any
                    // non-playing state clears the flag unconditionally.
                    if (BluetoothManager.isA2dpActive()) {
                        //Current active profile is A2DP
                        BluetoothManager.isA2dpPlaying = true;
                    }
                } else {
                    Logger.debug(TAG,"A2DP stop playing");
                    BluetoothManager.isA2dpPlaying = false;
                }
                break;
            case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                onBondStateChanged(intent);
                break;
            case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                onConnectionStateChanged(intent);
                break;
            case BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT:
                if(intent.getExtras() == null){
                    Logger.debug(TAG,"Empty ACTION_VENDOR_SPECIFIC_HEADSET_EVENT");
                    return;
                }
                // The first argument is expected to be the command name and the second its integer
                // value.
                Object[] args = (Object[]) intent.getExtras().get(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS);
                if (args == null || args.length < 2) {
                    Logger.debug(TAG,"Invalid EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS");
                    return;
                }

                if((args[0] instanceof String) && ((String) args[0]).equalsIgnoreCase("TALK")) {
                    Logger.debug(TAG,"ACTION_VENDOR_SPECIFIC_HEADSET_EVENT Notifying External PTT event");
                    // A non-zero value means pressed and zero means released; for example, args
                    // ["TALK", 1] posts a pressed event.
                    SdkEventBusProvider.get().postAsync(new ExternalPttEvent(((int) args[1]) == 0 ? false : true));
                }else{
                    Logger.debug(TAG,"Ignorin ACTION_VENDOR_SPECIFIC_HEADSET_EVENT, Extra args are not for TALK");
                }
                break;
        }
    }

    private void onBondStateChanged(Intent intent){
        // Only BOND_BONDED is acted on; a missing extra defaults to BOND_NONE and falls through
        // the switch unhandled.
        int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);

        switch (state){
            case BluetoothDevice.BOND_BONDED:
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null) {
                    return;
                }
                Logger.debug(TAG, "onBondStateChanged() - " + BluetoothUtils.describeDevice(device));
                String deviceName = device.getName();
                if (deviceName != null && !deviceName.isEmpty()) {
                    // An exact, case-sensitive match on BTR155Z; any other name is looked up as a
                    // key in the JSON object.
                    boolean bondedDevice = deviceName.equals(Bluetooth3DeviceController.BTR155Z);
                    if (!bondedDevice) {
                        //Search device in bluetoothLeDevicesJSONObject
                        JSONObject currentDeviceJSONObject = bluetoothLeDevicesJSONObject.optJSONObject(deviceName);
                        if (currentDeviceJSONObject != null) {
                            bondedDevice = true;
                        }
                    }
                    if (bondedDevice){
                        Logger.debug(TAG, "ACTION_BOND_STATE_CHANGED: Device is bonded: " + deviceName);
                        // The listener is called only when it is non-null, and always with bonded
                        // set to true.
                        if(bluetoothBroadcastReceiverListener != null) {
                            bluetoothBroadcastReceiverListener.onNewBluetoothDevice(true);
                        }
                    }
                }
                break;
        }
    }

    private void onConnectionStateChanged(Intent intent){
        int state;
        // Stays false for every state other than STATE_CONNECTED, so intermediate states such as
        // connecting are reported as not connected.
        boolean connected = false;

        state = intent.getIntExtra(
                BluetoothHeadset.EXTRA_STATE,
                BluetoothProfile.STATE_DISCONNECTED);
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // Events without a device are dropped before they reach the listener.
        if (device == null) {
            return;
        }
        if (state == BluetoothProfile.STATE_CONNECTED) {
            Logger.debug(TAG, "onConnectionStateChanged() - Bluetooth connected");
            connected = true;

        } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
            Logger.debug(TAG, "onConnectionStateChanged() - Bluetooth disconnected");
        } else {
            Logger.debug(TAG, "onConnectionStateChanged() - Bluetooth state: " + state);
        }

        // Every event that carries a device is forwarded, including intermediate states that only
        // get logged above.
        bluetoothBroadcastReceiverListener.onDeviceConnectionStateChanged(connected, device);
    }

    public interface BluetoothBroadcastReceiverListener {
        void onNewBluetoothDevice(boolean bonded);
        void onDeviceConnectionStateChanged(boolean connected, BluetoothDevice device);
    }
}
