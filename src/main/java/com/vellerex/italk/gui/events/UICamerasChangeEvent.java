/*
 * Holds a Camera list by reference, so whoever creates it and whoever reads it share the same list
 * object.
 */
package com.vellerex.italk.gui.events;

import com.pelberen.sdk.models.contacts.Camera;

import java.util.List;

public class UICamerasChangeEvent {
    private final List<Camera> Cameras;

    public UICamerasChangeEvent(List<Camera> cameras) {
        Cameras = cameras;
    }

    public List<Camera> getCameras() {
        return Cameras;
    }
}
