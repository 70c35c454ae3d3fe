package com.pelberen.sdk.services.contactsService.events;

/*
*   Emergency Key Pressed Event
*
* */
public class EmergencyKeyPressedEvent
{
}
