/*
 * Holds the caller's Camera list itself, not a copy, so later edits to that list show through
 * getNewCameras.
 */
package com.vellerex.italk.gui.events;

import com.pelberen.sdk.models.contacts.Camera;

import java.util.List;

public class UICamerasAddedEvent {
    private final List<Camera> NewCameras;

    public UICamerasAddedEvent(List<Camera> newCameras) {
        NewCameras = newCameras;
    }

    public List<Camera> getNewCameras() {
        return NewCameras;
    }
}
