/*
 * A marker event with no fields, so its type alone signals that it happened.
 */
package com.vellerex.italk.service.generalService.events;

public class DeviceLiftDetectedEvent {
}
