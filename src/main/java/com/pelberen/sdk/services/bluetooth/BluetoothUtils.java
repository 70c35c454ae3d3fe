package com.pelberen.sdk.services.bluetooth;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

public class BluetoothUtils {
    /**
     * Builds a log line from the name, the full class, the major class name and the minor part.
     * The minor part keeps the low 8 bits: a class value of 0x0418 gives 0x18, printed as 24.
     */
    public static String describeDevice(BluetoothDevice device) {
        BluetoothClass cls = device.getBluetoothClass();
        int maj = cls.getMajorDeviceClass();
        int minor = (cls.getDeviceClass() & 0xff);
        String clsName = getBTMajorDeviceClass(maj);
        String retval = "Device " + device.getName() + ": Class " + cls.getDeviceClass()
                + ", Major Class " + clsName + ", Minor Class " + minor
                + ", toString  " + cls.toString();

        return retval;
    }

    /**
     * Returns -1 for a null device, a value no BluetoothClass.Device constant uses, so class
     * comparisons fail instead of throwing.
     */
    public static int getDeviceClass(BluetoothDevice bluetoothDevice){
        if (bluetoothDevice == null)
            return -1;

        return bluetoothDevice.getBluetoothClass().getDeviceClass();
    }
    /**
     * Maps a major class value from getMajorDeviceClass to its constant's name for logging.
     */
    public static String getBTMajorDeviceClass(final int major) {

        String output = "unknown!";
        switch (major) {
            // Majors not listed give "unknown!".
            case BluetoothClass.Device.Major.AUDIO_VIDEO:
                output = "AUDIO_VIDEO";
                break;
            case BluetoothClass.Device.Major.WEARABLE:
                output = "WEARABLE";
                break;
            case BluetoothClass.Device.Major.COMPUTER:
                output = "COMPUTER";
                break;
            case BluetoothClass.Device.Major.HEALTH:
                output = "HEALTH";
                break;
            case BluetoothClass.Device.Major.IMAGING:
                output = "IMAGING";
                break;
            case BluetoothClass.Device.Major.MISC:
                output = "MISC";
                break;
            case BluetoothClass.Device.Major.NETWORKING:
                output = "NETWORKING";
                break;
            case BluetoothClass.Device.Major.PERIPHERAL:
                output = "PERIPHERAL";
                break;
            case BluetoothClass.Device.Major.PHONE:
                output = "PHONE";
                break;
            case BluetoothClass.Device.Major.TOY:
                output = "TOY";
                break;
            case BluetoothClass.Device.Major.UNCATEGORIZED:
                output = "UNCATEGORIZED";
                break;
        }
        return output;
    }

}
