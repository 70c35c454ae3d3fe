/*
 * The constructor's position argument is stored unchanged in the public deviceVolume field.
 */
package com.vellerex.italk.gui.events;

public class UIDeviceVolumeStreamVoiceChange {
    public final int deviceVolume;

    public UIDeviceVolumeStreamVoiceChange(int position){
        deviceVolume = position;
    }
}
