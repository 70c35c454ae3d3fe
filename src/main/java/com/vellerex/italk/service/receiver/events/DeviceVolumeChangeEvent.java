/*
 * Immutable record of one volume broadcast: stream type, new volume and previous volume.
 */
package com.vellerex.italk.service.receiver.events;

public class DeviceVolumeChangeEvent {

    public final int streamType;
    public final int volume;
    public final int prevVolume;

    public DeviceVolumeChangeEvent(int streamType, int volume, int prevVolume) {
        this.streamType = streamType;
        this.volume = volume;
        this.prevVolume = prevVolume;
    }
}
