/*
 * Finds bonded push-to-talk devices whose names match one of two known names, connects to them one
 * at a time over RFCOMM, and turns bytes read from the connected device into ExternalPttEvent
 * posts. connect() tears down any earlier session, rebuilds the candidate list from the adapter's
 * bonded devices, and starts the first attempt. Each attempt opens the socket on its own thread,
 * while the handler schedules the next attempt after CONNECT_TIMEOUT. A successful connect cancels
 * that schedule and loops reading. Once the list is used up, the listener's
 * onFailedToConnectToAllBluetooth3Devices is called.
 */
package com.pelberen.sdk.services.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.receivers.events.ExternalPttEvent;
import com.pelberen.sdk.utils.SdkEventBusProvider;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class Bluetooth3DeviceController {
    private final String TAG = Bluetooth3DeviceController.class.getSimpleName();

    //Devices
    static final String BTR155Z = "BTR-155Z";
    static final String ROGER_COVERT_PTT = "PhoPTT_Roger Cov";
    private Bluetooth3DeviceControllerListener bluetooth3DeviceControllerListener;

    private final long BLUETOOTH_CONNECTION_KEEP_ALIVE_INTERVAL = 20000;
    private final long CONNECT_TIMEOUT = 10000;
    /**
     * Built with no looper argument, so the timeout callback runs on the looper of the thread that
     * constructs this controller.
     */
    private Handler handler = new Handler();
    /**
     * Posted after every connection attempt and removed once a socket connects or on
     * disconnect(). If an attempt fails or hangs past CONNECT_TIMEOUT, the next device is tried.
     */
    private Runnable tryToConnectToDeviceInList = new Runnable() {
        @Override
        public void run() {
            tryToConnectToNextBluetooth3Device();
        }
    };
    private OutputStream outputStream;
    private InputStream inputStream;
    /**
     * Reused for every read; only the byte at index 5 is inspected.
     */
    private byte[] mmBuffer = new byte[1024];
    private Thread bluetoothConnectionThread;
    private BluetoothSocket bluetoothSocket;
    /**
     * Set by the connection thread after a successful connect; disconnect() clears it so the read
     * loop ends at its next check.
     */
    private boolean isRunning;

    /**
     * Filled by initBondedBluetooth3Device and walked in order through
     * currentBluetooth3DeviceIndex.
     */
    private List<BluetoothDevice> bondedBluetoothLeDeviceList = new ArrayList<>();
    /**
     * Index of the next device to try; once it reaches the list size, every candidate has been
     * tried.
     */
    private int currentBluetooth3DeviceIndex = 0;
    /**
     * Set true on each read pass while the socket is connected and false by disconnect(); this is
     * the value isConnected() reports.
     */
    private boolean isConnected;

    public Bluetooth3DeviceController(Bluetooth3DeviceControllerListener bluetooth3DeviceControllerListener){
        this.bluetooth3DeviceControllerListener = bluetooth3DeviceControllerListener;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public void connect(){
        // Disconnecting first cancels any pending timeout and closes the old socket, so an earlier
        // attempt cannot advance the freshly reset list.
        disconnect();
        initBondedBluetooth3Device();
        tryToConnectToNextBluetooth3Device();
    }

    public void disconnect(){
        Logger.debug(TAG,"Bluetooth3DeviceController disconnect");
        // Removed before closing anything so a pending retry cannot start a new attempt after the
        // session is torn down.
        handler.removeCallbacks(tryToConnectToDeviceInList);
        // Each close has its own try block, so a failure on one stream still lets the others and
        // the socket be closed.
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        }catch (Exception e){
            Logger.error(TAG,"Bluetooth3DeviceController disconnect, inputStream.close error: "+e.getMessage());
        }

        try {
            if (outputStream != null) {
                outputStream.close();
            }
        }catch (Exception e){
            Logger.error(TAG,"Bluetooth3DeviceController disconnect, outputStream.close error: "+e.getMessage());
        }
        try {
            if(bluetoothSocket != null){
                // Closing a BluetoothSocket aborts a blocking read, so the connection thread's
                // read throws and ends the loop.
                bluetoothSocket.close();
            }
        }catch (Exception e){
            Logger.error(TAG,"Bluetooth3DeviceController disconnect, bluetoothSocket.close error: "+e.getMessage());
        }

        isConnected = false;
        isRunning = false;
        bluetoothSocket =  null;
        bluetoothConnectionThread = null;
    }
    
    private void initBondedBluetooth3Device(){
        Logger.debug(TAG,"initBondedBluetooth3Device()");

        // Resetting here makes every connect() start again from the first device; with no adapter
        // the list stays empty and the first attempt reports failure at once.
        currentBluetooth3DeviceIndex = 0;
        bondedBluetoothLeDeviceList.clear();
        if(BluetoothAdapter.getDefaultAdapter() == null){
            return;
        }

        Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        if(bondedDevices != null && !bondedDevices.isEmpty()) {
            for (BluetoothDevice device : bondedDevices) {
                // Devices with a null name are skipped, so they can never be candidates.
                if(device != null && device.getName() != null){
                    Logger.debug(TAG,"initBondedBluetooth3Device() - "+ BluetoothUtils.describeDevice(device));
                    if( device.getName().equalsIgnoreCase(BTR155Z) || device.getName().equalsIgnoreCase(ROGER_COVERT_PTT)) {
                        Logger.debug(TAG,"Found bonded bluetooth 3 device: "+device.getName());
                        bondedBluetoothLeDeviceList.add(device);
                    }
                }
            }
        }
    }
    
    private void tryToConnectToNextBluetooth3Device(){
        Logger.debug(TAG,"tryToConnectToNextBluetooth3Device");
        // Example: with two candidates, calls at index 0 and 1 each start an attempt, and the
        // third call (2 >= 2) reports failure; an empty list fails on the first call.
        if(currentBluetooth3DeviceIndex >= bondedBluetoothLeDeviceList.size()){
            Logger.debug(TAG,"Tried to connect to all devices in list");
            bluetooth3DeviceControllerListener.onFailedToConnectToAllBluetooth3Devices();
        }else {
            BluetoothDevice device = bondedBluetoothLeDeviceList.get(currentBluetooth3DeviceIndex);
            Logger.debug(TAG,"Trying to connect to "+ device.getName());
            connectBluetoothDevice(device);
            // The index advances and the timeout is scheduled even if socket creation threw, so a
            // failed device simply costs CONNECT_TIMEOUT before the next one is tried.
            currentBluetooth3DeviceIndex++;
            handler.postDelayed(tryToConnectToDeviceInList, getCONNECT_TIMEOUT());
        }
    }

    private void connectBluetoothDevice(BluetoothDevice device){
        try {
            // Any previous socket is closed before the field is replaced by the new one.
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
            }
        } catch (Exception e) {
            Logger.error(TAG,"connectBluetoothDevice, bluetoothSocket.close error: "+e.getMessage());
        }
        try {
            // Fixed service UUID used for every candidate device.
            bluetoothSocket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            startBluetoothConnectionThread();
        } catch (Exception e) {
            Logger.error(TAG,"connectBluetoothDevice error: "+e.getMessage());
        }
    }

    private void startBluetoothConnectionThread() {
        bluetoothConnectionThread = new Thread(){
            @Override
            public void run() {
                // The blocking connect runs here, off the handler thread; on failure the thread
                // ends and the already scheduled timeout moves on to the next device.
                if(connectBluetoothSocket()) {
                    handler.removeCallbacks(tryToConnectToDeviceInList);
                    isRunning = true;
                    while(isRunning) {
                        readBluetoothMessages();
                    }
                }
            }
        };
        bluetoothConnectionThread.start();
    }

    private boolean connectBluetoothSocket() {
        try {
            // An already connected socket returns false, so this thread exits without reading.
            if(bluetoothSocket.isConnected()){
                return false;
            }
            bluetoothSocket.connect();
            inputStream = bluetoothSocket.getInputStream();
            outputStream = bluetoothSocket.getOutputStream();
            Logger.debug(TAG,"Bluetooth3DeviceController connectBluetooth success");
        } catch (Exception e) {
            Logger.error(TAG,"Bluetooth3DeviceController connectBluetooth error: "+e.getMessage());
            return false;
        }
        
        return true;
    }

    private void readBluetoothMessages() {
        try {
            if(bluetoothSocket != null && bluetoothSocket.isConnected()) {
                isConnected = true;
                // Blocks until data arrives; a negative count means end of stream and ends the
                // session.
                int bytesRead = inputStream.read(mmBuffer);
                if (bytesRead < 0) {
                    disconnect();
                    return;
                }
                // Shorter reads are dropped because the state byte sits at index 5.
                if (bytesRead < 6) {
                    return;
                }

                // A byte value of 80 at index 5 counts as pressed and any other value as released;
                // each read of six or more bytes posts one event.
                boolean isPressed = mmBuffer[5] == 80;
                Logger.debug(TAG,"Bluetooth3DeviceController readBluetoothMessages isPressed = "+isPressed);
                SdkEventBusProvider.get().postAsync(new ExternalPttEvent(isPressed));

            }
        }catch (Exception e){
            Logger.error(TAG,"Bluetooth3DeviceController readBluetoothMessages error: "+e.getMessage());
            // Any read error tears the session down, which also clears isRunning and stops the
            // loop.
            disconnect();
        }
    }

    public long getCONNECT_TIMEOUT() {
        return CONNECT_TIMEOUT;
    }
}
