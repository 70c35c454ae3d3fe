/*
 * Carries a response body string, stored unchanged.
 */
package com.pelberen.sdk.services.contactsService.events;

public class XdmResultEvent {

    public final String Body;

    public XdmResultEvent(String body) {

        Body = body;
    }
}
