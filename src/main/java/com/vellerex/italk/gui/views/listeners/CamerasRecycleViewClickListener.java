/*
 * Callback contract through which a camera list reports the camera the user picked.
 */
package com.vellerex.italk.gui.views.listeners;

import com.pelberen.sdk.models.contacts.Camera;

public interface CamerasRecycleViewClickListener {

    void onCameraSelected(Camera camera);

}
