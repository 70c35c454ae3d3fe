/*
 * Holds the removed Camera list as passed in. The field is final, but the list's contents stay
 * mutable through the shared reference.
 */
package com.vellerex.italk.gui.events;

import com.pelberen.sdk.models.contacts.Camera;

import java.util.List;

public class UICamerasRemovedEvent {
    private final List<Camera> RemovedCameras;

    public UICamerasRemovedEvent(List<Camera> removedCameras) {
        RemovedCameras = removedCameras;
    }

    public List<Camera> getRemovedCameras() {
        return RemovedCameras;
    }
}
