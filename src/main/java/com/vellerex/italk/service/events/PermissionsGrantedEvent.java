package com.vellerex.italk.service.events;

/**
 * Permissions granted by user.
 */
public class PermissionsGrantedEvent {

    /**
     * Carries no data; its arrival alone is the signal.
     */
    public PermissionsGrantedEvent(){
    }
}
