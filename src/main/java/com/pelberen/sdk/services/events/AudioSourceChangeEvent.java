/*
 * Marker event with no data; its type alone is the signal.
 */
package com.pelberen.sdk.services.events;

public class AudioSourceChangeEvent
{
}
