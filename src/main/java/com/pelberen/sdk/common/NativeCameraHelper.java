/*
 * Shows a live camera preview on a TextureView through the legacy android.hardware.Camera API.
 * connectCamera clears the stopped flag and calls connectNativeCamera. That method picks the first
 * camera with the requested facing and computes its display rotation. It then opens the camera,
 * binds the texture, applies the largest supported preview size and starts the preview; any
 * failure tears the camera down again. Connecting proceeds only while neither isStopped (set by
 * disconnectCamera) nor isCameraUseDisabled (set by pause, cleared by resume) is true.
 */
package com.pelberen.sdk.common;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import java.util.List;

public class NativeCameraHelper {
    private static final String TAG = "NativeCameraHelper";

    /**
     * Becomes true only after the preview has started; disconnectCamera sets it back to false.
     */
    private boolean isCameraConnected = false;
    /**
     * Index chosen by prepareCameraInfo; if no camera has the requested facing, the previous value
     * (initially 0) stays.
     */
    private int cameraId;
    /**
     * Rotation in degrees computed at connect time, or -1 if the lookup failed; later compared by
     * getIsCameraOrientationChangedSinceLastConnect.
     */
    private int cameraDisplayOrientation;
    private Camera.Size cameraSize;
    private Camera camera;
    private boolean isStopped, isCameraUseDisabled;
    private boolean isCameraFacingFront;
    /**
     * Stored only after a successful connect, so resume can reuse it.
     */
    private TextureView textureView;

    /**
     * Assigned by the subclass's init_; isCameraAvailable dereferences it, so it must be set
     * before that call.
     */
    Context context;

    public NativeCameraHelper() {

    }

    public void connectCamera(Context appContext, TextureView textureView, boolean isCameraFacingFront){
        // Updates the flag and connects under the same lock that disconnectCamera takes.
        synchronized (this) {
            isStopped = false;
            connectNativeCamera(appContext, textureView, isCameraFacingFront);
        }
    }

    public void disconnectCamera(){
        synchronized (this) {
            isStopped = true;
            if (camera != null) {
                try {
                    // The frame callback is removed before stopping and releasing, so no frame is
                    // delivered to a released camera.
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                    isCameraConnected = false;
                } catch (Exception e) {
                    Logger.error(TAG, "disconnectCamera error: " + e.getMessage());
                }
            }
        }
    }

    public void pause() {
        isCameraUseDisabled = true;
        disconnectCamera();
    }

    public void resume(Context appContext) {
        isCameraUseDisabled = false;
        // Without a view from an earlier successful connect there is no surface to bind.
        if (textureView == null) {
            return;
        }

        connectNativeCamera(appContext, textureView, isCameraFacingFront);
    }

    public boolean getIsCameraConnected() {
        return isCameraConnected;
    }

    public boolean getIsCameraOrientationChangedSinceLastConnect(Context appContext) {
        // Recomputes the rotation for the stored cameraId and compares it with the value from the
        // last connect: connected at 90 and now 0 gives true.
        return cameraDisplayOrientation != getCameraOrientation(appContext, cameraId);
    }

    public boolean isCameraAvailable() {
        // CameraManager exists only from Lollipop on, so older devices are assumed to have a
        // camera.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }

        CameraManager cameraManager = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
        if (cameraManager == null) {
            return false;
        }

        try {
            // True when at least one camera id is listed; an access failure falls through to
            // false.
            return cameraManager.getCameraIdList().length > 0;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }

        return false;
    }

    private void prepareCameraInfo(Context appContext, boolean isCameraFacingFront) {
        try {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

            int numberOfCameras = Camera.getNumberOfCameras();
            // Indices are checked in order and break keeps the first match, so with two front
            // cameras the lower index wins.
            for (int i = 0; i < numberOfCameras; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (isCameraFacingFront == true && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ||
                        isCameraFacingFront == false && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                    cameraDisplayOrientation = getCameraOrientation(appContext, i);
                    break;
                }
            }
        }
        catch (Exception e) {
            Logger.error(TAG, "prepareCameraInfo error: " + e.getMessage());
        }
    }

    private void setCameraSize() {
        try {
            Camera.Parameters cameraParams = camera.getParameters();
            // The size is computed once and reused on later connects while the opened camera
            // supports it. If no size could be found, the camera keeps its own default preview size.
            if (cameraSize == null || !cameraParams.getSupportedPreviewSizes().contains(cameraSize)) {
                cameraSize = getBestPreviewSize(cameraParams);
            }

            if (cameraSize != null) {
                cameraParams.setPreviewSize(cameraSize.width, cameraSize.height);
                camera.setParameters(cameraParams);
            }
        }
        catch (Exception e) {
            Logger.error(TAG, "setCameraSize error: " + e.getMessage());
        }
    }

    protected void connectNativeCamera(Context appContext, TextureView textureView, boolean isCameraFacingFront) {
        // Returns without touching the camera after disconnectCamera or pause has run.
        if (isStopped || isCameraUseDisabled) {
            return;
        }

        try {
            prepareCameraInfo(appContext, isCameraFacingFront);

            camera = Camera.open(cameraId);
            // Orientation and texture are set before startPreview so the first frames are already
            // rotated and routed to the view.
            camera.setDisplayOrientation(cameraDisplayOrientation);
            camera.setPreviewTexture(textureView.getSurfaceTexture());
            setCameraSize();
            camera.startPreview();

            // Resets the view's horizontal scale to 1 on every preview frame.
            camera.setPreviewCallback((data, camera) -> {
                textureView.setScaleX(1f);
            });

            isCameraConnected = true;
            // Facing and view are remembered only after the preview starts.
            this.isCameraFacingFront = isCameraFacingFront;
            this.textureView = textureView;
        }
        catch (Exception e) {
            // Releases a partly opened camera; this also sets isStopped, so later connects return
            // early until connectCamera runs again.
            disconnectCamera();
            Logger.error(TAG, "connectCamera error: " + e.getMessage());
        }
    }

    private static Camera.Size getBestPreviewSize(Camera.Parameters parameters) {
        try {
            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
            // Starts from the first entry and keeps the larger area, ties keeping the earlier
            // size: 640x480 (307200) loses to 1280x720 (921600). An empty list makes get(0) throw,
            // which is caught and yields null.
            Camera.Size bestSize = previewSizes.get(0);
            for (Camera.Size previewSize : previewSizes) {
                if (bestSize.width * bestSize.height < previewSize.width * previewSize.height) {
                    bestSize = previewSize;
                }
            }

            return bestSize;
        }
        catch (Exception e) {
            Logger.error(TAG, "getBestPreviewSize error: " + e.getMessage());
        }

        return null;
    }

    private static int getCameraOrientation(Context appContext, int cameraId) {
        // -1 is returned when no window manager is available or a lookup throws.
        int result = -1;
        try {
            WindowManager windowManager = (WindowManager)appContext.getSystemService(Context.WINDOW_SERVICE);
            if(windowManager == null) {
                return result;
            }

            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);

            int rotation = windowManager.getDefaultDisplay().getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0: degrees = 0; break;
                case Surface.ROTATION_90: degrees = 90; break;
                case Surface.ROTATION_180: degrees = 180; break;
                case Surface.ROTATION_270: degrees = 270; break;
            }

            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Front camera: sensor 270 and display rotation 0 give (360 - 270) % 360 = 90;
                // rotation 90 gives (270 + 90) % 360 = 0, then 360 % 360 = 0.
                result = ((360 - ((info.orientation + degrees) % 360)) % 360);
            }
            else {
                // Back camera: sensor 90 with rotation 0 gives 90; with rotation 90 it gives (0 +
                // 360) % 360 = 0.
                result = (info.orientation - degrees + 360) % 360;
            }
        }
        catch (Exception e) {
            Logger.error(TAG, "getCameraOrientation error: " + e.getMessage());
        }
        return  result;
    }
}
