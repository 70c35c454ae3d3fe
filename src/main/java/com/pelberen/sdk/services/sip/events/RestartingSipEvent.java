/*
 * Marker event with no fields; its type alone announces that SIP is restarting.
 */
package com.pelberen.sdk.services.sip.events;

//event
public class RestartingSipEvent {
    public RestartingSipEvent(){
    }
}
