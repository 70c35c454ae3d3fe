/*
 * Map tracking choices: none, compass or driving.
 */
package com.vellerex.italk.gui.models;

public enum MapTrackingMode {
    None,
    Compass,
    Driving
}
