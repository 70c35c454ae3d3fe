/*
 * Connects to one bonded Bluetooth LE push-to-talk button at a time and turns its notifications
 * into ExternalPttEvent posts on the SDK event bus. Which devices count comes from a raw JSON
 * resource that maps device names to a service UUID, a characteristic UUID and an optional
 * descriptor UUID. connect() gathers bonded LE devices whose names appear in that map and tries
 * them in order, moving on after a timeout until one reports STATE_CONNECTED. The GATT callback
 * then discovers services, enables notifications and reports each press or release. The callback,
 * the timeout runnable and disconnect() share the connection and press flags, and connect() and
 * disconnect() do nothing unless the constructor completed init().
 */
package com.pelberen.sdk.services.bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.pelberen.sdk.R;
import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.receivers.events.ExternalPttEvent;
import com.pelberen.sdk.utils.SdkEventBusProvider;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

public class BluetoothLEController {
    private static final String TAG = "BluetoothLEController";

    /**
     * Milliseconds each connection attempt gets, 10 s, before the next bonded device is tried.
     */
    private final long CONNECT_TIMEOUT = 10000l;

    /**
     * Top-level key of the raw JSON. Its value maps device names to per-device entries, which are
     * read with the three keys below.
     */
    private static final String JSON_BLUETOOTH_LIST_KEY = "bluetoothLeList";
    private final String JSON_BLUETOOTH_BUTTON_SERVICE_KEY = "buttonService";
    private final String JSON_BLUETOOTH_BUTTON_CARACTERISTIC_KEY = "buttonCharacteristic";
    private final String JSON_BLUETOOTH_BUTTON_DESCRIPTOR_KEY = "buttonDescriptor";

    private Context context;
    /**
     * Set only at the end of init(). It stays false when the constructor gets a non-Application
     * context or the API level is below 18, and then connect() and disconnect() only log.
     */
    private boolean isInitialized;
    /**
     * True from STATE_CONNECTED until STATE_DISCONNECTED or disconnectBluetoothGatt(). Together
     * with isPttPressed it decides whether a release must be posted when the link ends.
     */
    private boolean isConnected;
    /**
     * Last button state from onCharacteristicChanged, kept so that losing the connection can post
     * the matching release.
     */
    private boolean isPttPressed;

    /**
     * The single open GATT client. connectBluetoothDevice closes the previous one before opening
     * the next, so attempts never overlap.
     */
    private BluetoothGatt bluetoothGatt;
    /**
     * Device-name map read once in init(). It is null when the resource lacks the list key or
     * cannot be parsed.
     */
    private JSONObject bluetoothLeDevicesJSONObject;

    private BluetoothLeDeviceControllerListener bluetoothLeDeviceControllerListener;

    private BluetoothGattCallback bluetoothGattCallback;

    /**
     * Candidate devices for the current round, rebuilt by each connect().
     * currentBluetoothLeDeviceIndex points at the next one to try.
     */
    private List<BluetoothDevice> bondedBluetoothLeDeviceList = new ArrayList<BluetoothDevice>();
    private int currentBluetoothLeDeviceIndex = 0;
    /**
     * Descriptors still to be written, consumed one at a time because a BluetoothGatt accepts only
     * one outstanding operation. Each onDescriptorWrite pulls the next one.
     */
    private List<BluetoothGattDescriptor> pendingDescriptorWrites = new ArrayList<BluetoothGattDescriptor>();
    /**
     * Built with no Looper argument, so it binds to the looper of the thread that constructs the
     * controller, and the timeout runnable runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Posted after every attempt, so it runs only if no STATE_CONNECTED arrives in time to remove
     * it, and disconnect() does not.
     */
    private Runnable tryToConnectToDeviceInList = new Runnable() {
        @Override
        public void run() {
            tryToConnectToNextBluetoothLeDevice();
        }
    };

    /**
     * Accepts only an Application context. With any other context it returns before storing
     * anything, so the controller stays uninitialized.
     */
    public BluetoothLEController(Context context, BluetoothLeDeviceControllerListener bluetoothLeDeviceControllerListener) {
        if (!(context instanceof Application)) {
            return;
        }

        this.context = context;
        this.bluetoothLeDeviceControllerListener = bluetoothLeDeviceControllerListener;

        init();
    }

    /**
     * Starts a fresh round: it rebuilds the candidate list from bonded devices, resets the index
     * to zero and tries the first entry. When no known device is bonded, the listener is told at
     * once that every attempt failed.
     */
    public void connect() {
        Logger.debug(TAG, "connect");

        if (!isInitialized) {
            Logger.debug(TAG, "Can't connect, not initialized");
            return;
        }

        initBondedBluetoothLeDevice();
        tryToConnectToNextBluetoothLeDevice();
    }

    /**
     * Cancels the pending timeout first so the device cycle cannot open another connection. It
     * then closes the GATT client and posts a release if a press was held.
     */
    public void disconnect() {
        Logger.debug(TAG, "disconnect");

        if (!isInitialized) {
            Logger.debug(TAG, "Can't disconnect, not initialized");
            return;
        }

        handler.removeCallbacks(tryToConnectToDeviceInList);
        disconnectBluetoothGatt();
    }

    /**
     * Reads the bluetooth_devices raw resource into one string, dropping line breaks, and returns
     * the object under bluetoothLeList. A read error is logged and keeps whatever text was already
     * gathered. A parse failure or a missing key returns null, so callers must handle null.
     */
    public static JSONObject parseBluetoothLeDevicesJson(Context context) {
        InputStream is = context.getResources().openRawResource(R.raw.bluetooth_devices);
        Writer writer = new StringWriter();

        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = br.readLine();
            while (line != null) {
                writer.write(line);
                line = br.readLine();
            }

        } catch (Exception e) {
            Logger.error(TAG, "Error reading json file: " + e.getMessage());
        } finally {

            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    Logger.error(TAG, "Error closing input stream: " + e.getMessage());
                }
            }

        }

        JSONObject json = null;

        try {
            // optJSONObject returns null instead of throwing when the key is absent or its value
            // is not an object.
            json = new JSONObject(writer.toString()).optJSONObject(JSON_BLUETOOTH_LIST_KEY);
        } catch (Exception e) {
            Logger.error(TAG, "Error parsing json file: " + e.getMessage());
        }

        return json;
    }

    /**
     * Builds the GATT callback and loads the device map. Below API 18, where the GATT API does not
     * exist, it returns early and isInitialized stays false.
     */
    private void init() {

        if (Build.VERSION.SDK_INT < 18) {
            return;
        }

        bluetoothGattCallback = new BluetoothGattCallback() {

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                Logger.debug(TAG, "onConnectionStateChange: Status: " + status);

                switch (newState) {

                    case BluetoothGatt.STATE_CONNECTED:
                        Logger.debug(TAG, "onConnectionStateChange: state: STATE_CONNECTED");
                        // Cancels the timeout so the cycle stops on this device. Without this, the
                        // runnable would close this connection after 10 s and move on.
                        handler.removeCallbacks(tryToConnectToDeviceInList);
                        // The result arrives in onServicesDiscovered, which sets up notifications.
                        gatt.discoverServices();

                        isConnected = true;
                        break;
                    case BluetoothGatt.STATE_DISCONNECTED:
                        Logger.debug(TAG, "onConnectionStateChange: state: STATE_DISCONNECTED");
                        // Releases a held press so event-bus listeners do not see PTT stuck on
                        // after the link drops.
                        if (isConnected && isPttPressed) {
                            Logger.debug(TAG, "Sending: PTT released");
                            isPttPressed = false;
                            SdkEventBusProvider.get().postAsync(new ExternalPttEvent(false));
                        }

                        isConnected = false;
                        break;
                    default:
                        Logger.debug(TAG, "onConnectionStateChange: state: STATE_NOT_AVAILABLE");
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                try {

                    // Entries are keyed by device name, the same lookup used to filter the bonded
                    // list. Names not in the map stop here.
                    JSONObject bluetoothLeDeviceJsonObject = bluetoothLeDevicesJSONObject.optJSONObject(gatt.getDevice().getName());
                    if (bluetoothLeDeviceJsonObject == null) {
                        return;
                    }

                    //Get our service
                    BluetoothGattService bluetoothLEService = gatt.getService(UUID.fromString(bluetoothLeDeviceJsonObject.optString(JSON_BLUETOOTH_BUTTON_SERVICE_KEY, "")));
                    if (bluetoothLEService == null) {
                        return;
                    }

                    //Get the characteristic
                    BluetoothGattCharacteristic characteristic = bluetoothLEService.getCharacteristic(UUID.fromString(bluetoothLeDeviceJsonObject.optString(JSON_BLUETOOTH_BUTTON_CARACTERISTIC_KEY, "")));
                    if (characteristic == null) {
                        return;
                    }

                    // Enables local delivery to onCharacteristicChanged. The remote device also
                    // needs its descriptor written, which happens below.
                    gatt.setCharacteristicNotification(characteristic, true);

                    // Drops descriptors left over from an earlier discovery, so only this
                    // characteristic's descriptors are queued.
                    pendingDescriptorWrites.clear();
                    String descriptorUuid = bluetoothLeDeviceJsonObject.optString(JSON_BLUETOOTH_BUTTON_DESCRIPTOR_KEY, "");
                    // With no configured descriptor, every descriptor of the characteristic gets
                    // the enable value. They are queued and written one at a time: the first here,
                    // each later one from onDescriptorWrite.
                    if (descriptorUuid.isEmpty()) {

                        for (BluetoothGattDescriptor descriptor : characteristic.getDescriptors()) {
                            if (descriptor != null) {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                pendingDescriptorWrites.add(descriptor);
                            }
                        }
                        writeNextPendingDescriptor(gatt);

                    } else {

                        // With a configured UUID, only that descriptor is written. The queue stays
                        // empty, so the following onDescriptorWrite does nothing.
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(descriptorUuid));
                        if (descriptor != null) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(descriptor);
                        }
                    }

                } catch (Exception e) {
                    // UUID parse failures and GATT exceptions end here, and setup stops at the
                    // step that failed.
                    Logger.error(TAG, "onServicesDiscovered error: " + e.getMessage());
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                // Runs after each descriptor write, whatever its status, and issues the next
                // queued write. An empty queue ends the chain.
                writeNextPendingDescriptor(gatt);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                // Only the first value byte is read: 1 posts a press, any other value posts a
                // release, and isPttPressed follows it.
                super.onCharacteristicChanged(gatt, characteristic);

                //check if PTT is pressed or released
                if (characteristic.getValue()[0] == 1) {
                    Logger.debug(TAG, "onCharacteristicChanged: PTT pressed");
                    isPttPressed = true;
                    SdkEventBusProvider.get().postAsync(new ExternalPttEvent(true));
                } else {
                    Logger.debug(TAG, "onCharacteristicChanged: PTT released");
                    isPttPressed = false;
                    SdkEventBusProvider.get().postAsync(new ExternalPttEvent(false));

                }
            }

        };

        // Loaded after the callback is built but before isInitialized is set, so the device map is
        // ready by the time connect() can proceed.
        bluetoothLeDevicesJSONObject = parseBluetoothLeDevicesJson(context);

        isInitialized = true;
    }

    /**
     * Resets the index and the list, then keeps each bonded device that passes
     * getIsBluetoothLeDeviceKnown, in the order the adapter returns them. Without a Bluetooth
     * adapter the list stays empty.
     */
    private void initBondedBluetoothLeDevice() {

        Logger.debug(TAG, "initBondedBluetoothLeDevice");

        currentBluetoothLeDeviceIndex = 0;
        bondedBluetoothLeDeviceList.clear();

        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return;
        }

        Set<BluetoothDevice> bondedBluetoothDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        for (BluetoothDevice device : bondedBluetoothDevices) {

            if (!getIsBluetoothLeDeviceKnown(device)) {
                continue;
            }

            Logger.debug(TAG, "Found bonded bluetooth le device: " + device.getName());
            bondedBluetoothLeDeviceList.add(device);
        }
    }

    /**
     * A device qualifies only if its type is LE (dual-mode devices report a different type), it
     * has a name, and that name is a key in the JSON map. If the map is null, the lookup throws
     * into the catch and the device counts as unknown.
     */
    private boolean getIsBluetoothLeDeviceKnown(BluetoothDevice bluetoothDevice) {

        if (bluetoothDevice == null) {
            return false;
        }

        if (bluetoothDevice.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
            return false;
        }

        String bluetoothDeviceName = bluetoothDevice.getName();

        if (bluetoothDeviceName == null) {
            return false;
        }

        try {

            if (bluetoothLeDevicesJSONObject.optJSONObject(bluetoothDeviceName) != null) {
                return true;
            }

        } catch (Exception e) {
            Logger.debug(TAG, "Error opt device fron json list: " + e.getMessage());
        }

        return false;
    }

    /**
     * Removes the head of the queue and writes it. An empty queue is a no-op, which ends the chain
     * started in onServicesDiscovered.
     */
    private void writeNextPendingDescriptor(BluetoothGatt gatt) {
        if (!pendingDescriptorWrites.isEmpty()) {
            gatt.writeDescriptor(pendingDescriptorWrites.remove(0));
        }
    }

    /**
     * Posts a PTT release if a press is held, clears the state flags, and always leaves
     * bluetoothGatt null, even when close throws.
     */
    private void disconnectBluetoothGatt() {
        if (isConnected && isPttPressed) {
            Logger.debug(TAG, "Sending: PTT released");
            SdkEventBusProvider.get().postAsync(new ExternalPttEvent(false));
        }
        isPttPressed = false;
        isConnected = false;

        // Exceptions from close are ignored so that the reference is still cleared below.
        if (bluetoothGatt != null) {
            try {
                bluetoothGatt.close();
            } catch (Exception e) {
            }
        }

        bluetoothGatt = null;
    }

    /**
     * Closes any previous client, then opens a new one with autoConnect true, so the attempt stays
     * pending until the device appears or the timeout moves on. From API 23 the LE transport is
     * requested explicitly.
     */
    private void connectBluetoothDevice(BluetoothDevice bluetoothDevice) {

        if (bluetoothDevice == null) {
            return;
        }

        disconnectBluetoothGatt();

        Logger.debug(TAG, "connectBluetoothDevice: connecting " + bluetoothDevice.getName());
        if (Build.VERSION.SDK_INT >= 23) {
            bluetoothGatt = bluetoothDevice.connectGatt(context, true, bluetoothGattCallback,BluetoothDevice.TRANSPORT_LE);
        } else {
            bluetoothGatt = bluetoothDevice.connectGatt(context, true, bluetoothGattCallback);
        }
    }

    /**
     * One step of the cycle: it tries the device at the index, advances the index and arms the
     * timeout that calls back here. With three candidates, indexes 0, 1 and 2 are tried 10 s apart
     * unless one connects; the fourth call finds 3 >= 3 and tells the listener.
     */
    private void tryToConnectToNextBluetoothLeDevice() {
        Logger.debug(TAG, "tryToConnectToNextBluetoothLeDevice");

        if (currentBluetoothLeDeviceIndex >= bondedBluetoothLeDeviceList.size()) {
            Logger.debug(TAG, "Tried to connect to all devices in list");
            bluetoothLeDeviceControllerListener.onFailedToConnectToAllBluetoothLeDevices();
            return;
        }

        BluetoothDevice bluetoothDevice = bondedBluetoothLeDeviceList.get(currentBluetoothLeDeviceIndex);

        Logger.debug(TAG, "Trying to connect to " + bluetoothDevice.getName());
        connectBluetoothDevice(bluetoothDevice);
        currentBluetoothLeDeviceIndex++;

        handler.postDelayed(tryToConnectToDeviceInList, CONNECT_TIMEOUT);
    }
}
