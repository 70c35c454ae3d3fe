/*
 * Payload-free marker posted when the device language changes.
 */
package com.vellerex.italk.service.receiver.events;

public class DeviceLanguageChangeEvent {

    public DeviceLanguageChangeEvent() {
    }
}
