/*
 * Reports a tap on a camera item to the host.
 */
package com.vellerex.italk.gui.views.listeners;

import com.vellerex.italk.gui.models.UiCameraModel;

public interface PresentableCameraClickListener {

    void onCameraClick(UiCameraModel cameraModel);

}
