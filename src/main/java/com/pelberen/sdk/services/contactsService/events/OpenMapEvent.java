/*
 * Marker event with no data; its type alone is the signal.
 */
package com.pelberen.sdk.services.contactsService.events;

public class OpenMapEvent {
    public OpenMapEvent() {
    }
}
