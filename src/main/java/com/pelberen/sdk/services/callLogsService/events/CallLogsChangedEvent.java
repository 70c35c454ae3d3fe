/*
 * Declares an empty class with no fields or methods, so an instance carries nothing beyond its
 * type.
 */
package com.pelberen.sdk.services.callLogsService.events;

public class CallLogsChangedEvent {
}
