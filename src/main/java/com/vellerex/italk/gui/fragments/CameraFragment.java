/*
 * Drives the camera2 device behind the camera screen. onResume starts a background thread and
 * opens the camera once the texture surface exists; openCamera reads the camera's characteristics,
 * picks the video, preview and picture sizes, creates the ImageReader and MediaRecorder, and asks
 * for the device, whose onOpened starts a preview session. takePicture runs a single still capture
 * inside that session; startRecordingVideo replaces the session with one that also feeds the
 * recorder and starts recording on the main thread. cameraDevice, captureSession and
 * previewRequestBuilder are shared by main-thread calls and background callbacks. onPause ends any
 * recording, closes everything and stops the thread, in that order.
 */
package com.vellerex.italk.gui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.ChatManager;
import com.vellerex.italk.gui.views.camera.AutoFitTextureView;
import com.vellerex.italk.gui.views.camera.FocusView;
import com.vellerex.italk.iTalkApp;
import com.pelberen.sdk.common.ImageWrapper;
import com.pelberen.sdk.common.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * Camera screen content: a camera2 preview on the texture view, a still picture through an
 * ImageReader and a video through a MediaRecorder. A tap on the preview focuses there and shows the
 * focus view at that point. Results go to the CameraFragmentListener: the captured image to
 * writeImageToStorage, the finished video's path to showVideo.
 * <p>
 * Facing and flash use the values the camera screen cycles through: facing 0 back and 1 front,
 * flash 0 off, 1 on and 3 auto.
 */
@EFragment(R.layout.fragment_camera)
public class CameraFragment extends Fragment {

    private static final String TAG = CameraFragment.class.getSimpleName();

    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;

    public static final int FLASH_OFF = 0;
    public static final int FLASH_ON = 1;
    public static final int FLASH_AUTO = 3;

    /**
     * Videos are recorded at most this wide, to keep them small enough to send.
     */
    private static final int MAX_VIDEO_WIDTH = 1280;
    /**
     * Upper bounds for the preview size, passed to chooseSizeWithAspect.
     */
    private static final int MAX_PREVIEW_WIDTH = 1920;
    private static final int MAX_PREVIEW_HEIGHT = 1080;
    /**
     * In bits per second, as MediaRecorder takes it, so about two megabits each second of video.
     */
    private static final int VIDEO_BIT_RATE = 2000000;
    private static final int VIDEO_FRAME_RATE = 30;

    @FragmentArg
    String chatConversationId;
    @FragmentArg
    String message;

    @Bean
    ChatManager chatManager;

    @ViewById
    AutoFitTextureView autoFitTextureView;
    @ViewById
    FocusView focusView;

    /**
     * May be null; every use below checks it first.
     */
    private CameraFragmentListener cameraFragmentListener;

    private int facing = FACING_BACK;
    /**
     * Starts as on, the state the camera screen's flash button starts in.
     */
    private int flash = FLASH_ON;

    /**
     * Set by openCamera from the camera found for the current facing.
     */
    private String cameraId;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private CaptureRequest.Builder previewRequestBuilder;
    private ImageReader imageReader;
    private MediaRecorder mediaRecorder;
    private Size previewSize;
    private Size videoSize;
    /**
     * The sensor's active area, used to turn a tap into a focus region.
     */
    private Rect activeArraySize;
    /**
     * In degrees; 0 when the camera does not report it.
     */
    private int sensorOrientation;
    private boolean flashSupported;
    /**
     * True when the camera accepts at least one autofocus region; tap focus is skipped otherwise.
     */
    private boolean afRegionsSupported;

    /**
     * Set from the press that starts a recording until its release; the recorder starts only if
     * the session comes up while it is still set.
     */
    private boolean recordingRequested;
    /**
     * Becomes true only after mediaRecorder.start on the main thread, and false once
     * stopRecordingVideo takes over.
     */
    private boolean isRecordingVideo;
    /**
     * The current recording's file; null when none is set up.
     */
    private String videoPath;

    /**
     * Camera callbacks and the image listener run on this thread; it exists from onResume to
     * onPause.
     */
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    /**
     * onConfigured runs on the background thread, while recordingRequested and isRecordingVideo
     * are changed on the main thread, so the recorder decision is posted here.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            // Fires once the surface exists, covering the case where onResume found it not yet
            // ready.
            openCamera(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            configureTransform(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // True lets the view release the surface texture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    /**
     * Its callbacks arrive on the background thread, since openCamera passes backgroundHandler.
     */
    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            cameraDevice = camera;
            // A preview session can only be built once the device is open.
            startPreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            // Clearing the field makes later calls such as takePicture and startPreview return
            // early.
            camera.close();
            cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Logger.error(TAG, "camera device error " + error);
            camera.close();
            cameraDevice = null;
        }
    };

    @AfterViews
    void afterViews() {
        // Only the finger lift focuses, so a tap gives one focus request.
        autoFitTextureView.setOnTouchListener((view, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                focusOnPoint(event.getX(), event.getY());
            }
            // Consuming every event, including the press, is what keeps the lift coming to this
            // listener.
            return true;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before openCamera, which hands backgroundHandler to the camera.
        startBackgroundThread();
        // The camera opens now when the surface already exists, else once it becomes available.
        if (autoFitTextureView.isAvailable()) {
            openCamera(autoFitTextureView.getWidth(), autoFitTextureView.getHeight());
        } else {
            autoFitTextureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    @Override
    public void onPause() {
        // A recording in progress is finished and delivered before the camera goes away.
        stopRecordingVideo();
        // The recorder is released in closeCamera, so the recording must end first; the thread is
        // stopped last because closing still uses it.
        closeCamera();
        stopBackgroundThread();
        super.onPause();
    }

    public void setCameraFragmentListener(CameraFragmentListener cameraFragmentListener) {
        this.cameraFragmentListener = cameraFragmentListener;
    }

    public int getFacing() {
        return facing;
    }

    /**
     * Switches to the camera with the given facing, reopening the camera when the preview is up.
     */
    public void setFacing(int facing) {
        // Same facing: nothing reopens.
        if (this.facing == facing) {
            return;
        }
        this.facing = facing;
        // With no surface yet, the new facing takes effect when the surface arrives and openCamera
        // runs.
        if (autoFitTextureView != null && autoFitTextureView.isAvailable()) {
            closeCamera();
            openCamera(autoFitTextureView.getWidth(), autoFitTextureView.getHeight());
        }
    }

    /**
     * True when the device has both a back and a front camera. The camera screen asks before this
     * fragment is attached, so the application context is used.
     */
    public boolean isFacingSupported() {
        // Each call walks the camera list twice and reads characteristics, so it is not free to
        // call often.
        return findCameraId(getCameraManager(), FACING_BACK) != null
                && findCameraId(getCameraManager(), FACING_FRONT) != null;
    }

    /**
     * True when the camera of the current facing has a flash unit.
     */
    public boolean isFlashSupported() {
        // This asks about the current facing's camera, whether or not it is open.
        CameraManager manager = getCameraManager();
        String id = findCameraId(manager, facing);
        if (id == null) {
            return false;
        }
        try {
            Boolean available = manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            return available != null && available;
        } catch (CameraAccessException e) {
            Logger.error(TAG, "isFlashSupported error", e);
            return false;
        }
    }

    /**
     * Sets the flash used for pictures: FLASH_OFF, FLASH_ON or FLASH_AUTO.
     */
    public void setFlash(int flash) {
        this.flash = flash;
        // Without a running preview, the stored value is applied by the next updatePreview; during
        // a recording the preview is left alone.
        if (captureSession != null && previewRequestBuilder != null && !isRecordingVideo) {
            updatePreview();
        }
    }

    /**
     * Captures one JPEG. The image arrives through the ImageReader and goes to saveImage.
     */
    public void takePicture() {
        // A still is taken only from a running preview session, never while recording.
        if (cameraDevice == null || captureSession == null || imageReader == null || isRecordingVideo) {
            return;
        }
        try {
            CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(imageReader.getSurface());
            captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            applyFlash(captureBuilder);
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, getOutputOrientation());

            // The repeating preview is halted so the still request runs on its own.
            captureSession.stopRepeating();
            // The preview runs again once the picture is taken.
            captureSession.capture(captureBuilder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    // Restarts the repeating preview with the builder's current settings.
                    updatePreview();
                }
            }, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            Logger.error(TAG, "takePicture error", e);
        }
    }

    /**
     * Starts recording into a new file of the chat's video folder, limited to the largest size
     * the chat can send.
     */
    public void startRecordingVideo() {
        // Only one recording at a time, and only once the device and the preview size are known.
        if (cameraDevice == null || previewSize == null || !autoFitTextureView.isAvailable() || isRecordingVideo) {
            return;
        }
        // Set before the asynchronous session setup, so a release during that setup can cancel it.
        recordingRequested = true;
        try {
            // A session's outputs are fixed, so the preview session is closed and a new one is
            // built with the recorder's surface.
            closePreviewSession();
            // The recorder must be prepared before getSurface can hand out its input surface.
            setUpMediaRecorder();

            SurfaceTexture texture = autoFitTextureView.getSurfaceTexture();
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface previewSurface = new Surface(texture);
            Surface recorderSurface = mediaRecorder.getSurface();

            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            previewRequestBuilder.addTarget(previewSurface);
            previewRequestBuilder.addTarget(recorderSurface);

            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, recorderSurface), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    captureSession = session;
                    // With recordingRequested set, this preview uses continuous video autofocus.
                    updatePreview();
                    mainHandler.post(() -> {
                        // Released before the session came up: nothing is recorded.
                        if (!recordingRequested || mediaRecorder == null) {
                            if (mediaRecorder != null) {
                                mediaRecorder.reset();
                            }
                            startPreview();
                            return;
                        }
                        // Reached only while the press is still held and the recorder still
                        // exists.
                        mediaRecorder.start();
                        isRecordingVideo = true;
                    });
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Logger.error(TAG, "video session configuration failed");
                    // The cleanup touches the recorder and preview, so it runs on the main thread
                    // like the start.
                    mainHandler.post(CameraFragment.this::abandonRecording);
                }
            }, backgroundHandler);
        } catch (CameraAccessException | IOException | IllegalStateException e) {
            Logger.error(TAG, "startRecordingVideo error", e);
            // Any failure before the session resets the recorder and brings the preview back.
            abandonRecording();
        }
    }

    /**
     * A recording that could not start: the recorder is reset and the preview comes back.
     */
    private void abandonRecording() {
        // The recorder is reset, not released, so it stays usable for the next attempt.
        recordingRequested = false;
        if (mediaRecorder != null) {
            mediaRecorder.reset();
        }
        videoPath = null;
        startPreview();
    }

    /**
     * Stops the recording, hands the file's path to the listener and returns to the preview. A
     * recording too short to hold any frame is deleted and reported as a null path.
     */
    public void stopRecordingVideo() {
        // Clearing this first also covers a release before the session came up: the posted check
        // in startRecordingVideo then sees false and cancels.
        recordingRequested = false;
        if (!isRecordingVideo) {
            return;
        }
        isRecordingVideo = false;
        // The path is kept before videoPath is cleared, so the listener still gets it.
        String path = videoPath;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            Logger.warn(TAG, "stopRecordingVideo: no video recorded", e);
            if (path != null) {
                new File(path).delete();
            }
            path = null;
        }
        // Reset returns the recorder to its idle state, ready to be set up again.
        mediaRecorder.reset();
        videoPath = null;

        if (cameraFragmentListener != null) {
            cameraFragmentListener.showVideo(path);
        }
        // The recording session had no image reader output, so the preview session is rebuilt to
        // allow pictures again.
        startPreview();
    }

    /**
     * Hands the captured image to the listener, which writes it and closes it. Without a listener
     * the image is closed here.
     */
    @Background
    protected void saveImage(ImageWrapper imageWrapper) {
        // Runs on a background executor, never on the camera thread or main thread; the listener
        // then owns the image.
        if (cameraFragmentListener != null) {
            cameraFragmentListener.writeImageToStorage(imageWrapper);
        } else if (imageWrapper.getImage() != null) {
            imageWrapper.getImage().close();
        }
    }

    private CameraManager getCameraManager() {
        // The application context works even before the fragment is attached.
        return (CameraManager) iTalkApp.getContext().getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Returns the id of the first camera with the given facing, or null when there is none.
     */
    private static String findCameraId(CameraManager manager, int facing) {
        // A null manager counts as no camera.
        if (manager == null) {
            return null;
        }
        // Any value other than FACING_FRONT looks for a back camera.
        int lensFacing = facing == FACING_FRONT ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        try {
            // The first match in the system's list order wins when several cameras share a facing.
            for (String id : manager.getCameraIdList()) {
                Integer cameraFacing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (cameraFacing != null && cameraFacing == lensFacing) {
                    return id;
                }
            }
        } catch (CameraAccessException e) {
            // An access error gives null, the same as no camera.
            Logger.error(TAG, "findCameraId error", e);
        }
        return null;
    }

    @SuppressLint("MissingPermission")
    private void openCamera(int width, int height) {
        // A detached fragment opens nothing.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        cameraId = findCameraId(manager, facing);
        if (cameraId == null) {
            Logger.warn(TAG, "no camera with facing " + facing);
            return;
        }
        try {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            sensorOrientation = orientation != null ? orientation : 0;
            Boolean available = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            flashSupported = available != null && available;
            Integer maxAfRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
            afRegionsSupported = maxAfRegions != null && maxAfRegions > 0;
            activeArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

            // The video size is chosen first, and the preview and picture sizes then match its
            // aspect. For offered sizes 1920x1080, 1280x720 and 640x480, the video gets 1280x720,
            // the widest within 1280, and the preview gets 1920x1080, the largest 16:9 size within
            // the preview bounds.
            videoSize = chooseVideoSize(map.getOutputSizes(MediaRecorder.class));
            previewSize = chooseSizeWithAspect(map.getOutputSizes(SurfaceTexture.class), videoSize, MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT);
            // Integer.MAX_VALUE leaves the picture size unbounded.
            Size pictureSize = chooseSizeWithAspect(map.getOutputSizes(ImageFormat.JPEG), videoSize, Integer.MAX_VALUE, Integer.MAX_VALUE);

            // The sizes are landscape; in portrait the view takes them turned.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                autoFitTextureView.setAspectRatio(previewSize.getWidth(), previewSize.getHeight());
            } else {
                autoFitTextureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
            }
            // Applies the turn for the current display rotation to the view's present size.
            configureTransform(width, height);

            // At most two images may be held at once, so each must be closed after it is saved.
            imageReader = ImageReader.newInstance(pictureSize.getWidth(), pictureSize.getHeight(), ImageFormat.JPEG, 2);
            imageReader.setOnImageAvailableListener(reader -> saveImage(new ImageWrapper(reader.acquireNextImage())), backgroundHandler);
            // A fresh recorder for each opened camera; closeCamera releases it.
            mediaRecorder = new MediaRecorder();

            // Opening is asynchronous; stateCallback reports the result on the background thread.
            manager.openCamera(cameraId, stateCallback, backgroundHandler);
        } catch (CameraAccessException | SecurityException e) {
            Logger.error(TAG, "openCamera error", e);
        }
    }

    private void closeCamera() {
        // The session closes before the device it belongs to, and then the reader and recorder
        // whose surfaces it used.
        closePreviewSession();
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void closePreviewSession() {
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
    }

    private void startPreview() {
        // Every input must be ready, since this runs from several callbacks in any order.
        if (cameraDevice == null || previewSize == null || autoFitTextureView == null || !autoFitTextureView.isAvailable()) {
            return;
        }
        try {
            closePreviewSession();
            SurfaceTexture texture = autoFitTextureView.getSurfaceTexture();
            // Sizes the texture's buffers to the chosen preview size, so the frames match what
            // configureTransform assumed.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface previewSurface = new Surface(texture);

            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(previewSurface);

            // The reader's surface is part of the session, so takePicture can target it without
            // building a new session.
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    captureSession = session;
                    updatePreview();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    // Only logged; the preview stays off until another startPreview.
                    Logger.error(TAG, "preview session configuration failed");
                }
            }, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            Logger.error(TAG, "startPreview error", e);
        }
    }

    /**
     * Runs the repeating preview request with continuous autofocus and the chosen flash mode.
     */
    private void updatePreview() {
        // Also covers the period after closeCamera, when callbacks may still arrive.
        if (cameraDevice == null || captureSession == null) {
            return;
        }
        try {
            previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
            // Continuous video focus while recording or about to record, continuous picture focus
            // otherwise; this also ends the auto mode a tap focus set.
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, isRecordingVideo || recordingRequested
                    ? CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO
                    : CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            applyFlash(previewRequestBuilder);
            // No per-frame callback is needed for the preview.
            captureSession.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            Logger.error(TAG, "updatePreview error", e);
        }
    }

    private void applyFlash(CaptureRequest.Builder builder) {
        // Without a flash unit, the request keeps the template's exposure settings.
        if (!flashSupported) {
            return;
        }
        switch (flash) {
            case FLASH_ON:
                // The same mode is set on preview and still requests alike.
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                break;
            case FLASH_AUTO:
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                break;
            // Covers FLASH_OFF and any other value: auto exposure without flash, flash explicitly
            // off.
            default:
                builder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
                break;
        }
    }

    private void setUpMediaRecorder() throws IOException {
        videoPath = chatManager.getVideoPath();

        // MediaRecorder needs this order: sources, then output format, then file, sizes and
        // encoders, and prepare last.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(videoPath);
        mediaRecorder.setVideoEncodingBitRate(VIDEO_BIT_RATE);
        mediaRecorder.setVideoFrameRate(VIDEO_FRAME_RATE);
        mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Written as rotation metadata in the file, so players show the video upright.
        mediaRecorder.setOrientationHint(getOutputOrientation());
        // -1 means the chat has no upload limit.
        long maxFileSize = chatManager.getMaxFileSizeToUpload();
        // A limit of 0 or below is treated as no limit.
        if (maxFileSize > 0) {
            mediaRecorder.setMaxFileSize(maxFileSize);
        }
        mediaRecorder.setOnInfoListener((recorder, what, extra) -> {
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                if (cameraFragmentListener != null) {
                    cameraFragmentListener.onMaxVideoSize();
                }
                // The same stop path as a release, so the listener also gets the file's path.
                stopRecordingVideo();
            }
        });
        // An IOException here reaches the catch in startRecordingVideo, which abandons the
        // recording.
        mediaRecorder.prepare();
    }

    /**
     * Focuses on the tapped point of the preview and shows the focus ring there.
     */
    private void focusOnPoint(float x, float y) {
        // The ring appears even when the focus request below cannot be applied.
        if (focusView != null) {
            focusView.showFocus(x, y);
        }
        // Tap focus needs a running preview, region support and the sensor's size, and is skipped
        // while recording.
        if (cameraDevice == null || captureSession == null || previewRequestBuilder == null
                || !afRegionsSupported || activeArraySize == null || isRecordingVideo) {
            return;
        }

        // View coordinates as fractions, mirrored for the front camera, then turned into the
        // sensor's frame by its orientation.
        float nx = x / autoFitTextureView.getWidth();
        float ny = y / autoFitTextureView.getHeight();
        if (facing == FACING_FRONT) {
            nx = 1f - nx;
        }
        float sx;
        float sy;
        switch (sensorOrientation) {
            case 90:
                sx = ny;
                sy = 1f - nx;
                break;
            case 180:
                sx = 1f - nx;
                sy = 1f - ny;
                break;
            case 270:
                sx = 1f - ny;
                sy = nx;
                break;
            default:
                sx = nx;
                sy = ny;
                break;
        }
        // Half the side is a twentieth of the shorter sensor side, so the square spans a tenth.
        // For a 4000x3000 array, half is 150; the example tap centres at (1000, 1500), giving a
        // 300x300 square from (850, 1350).
        int half = Math.min(activeArraySize.width(), activeArraySize.height()) / 20;
        int centerX = (int) (sx * activeArraySize.width());
        int centerY = (int) (sy * activeArraySize.height());
        // Left and top are kept non-negative near the sensor's upper and left edges.
        int left = Math.max(centerX - half, 0);
        int top = Math.max(centerY - half, 0);
        MeteringRectangle focusArea = new MeteringRectangle(left, top, half * 2, half * 2, MeteringRectangle.METERING_WEIGHT_MAX - 1);

        try {
            // The repeating preview stops so the trigger goes out in a single request.
            captureSession.stopRepeating();
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{focusArea});
            // Auto mode focuses once on the region when triggered, rather than keep scanning.
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
            captureSession.capture(previewRequestBuilder.build(), null, backgroundHandler);
            // The trigger is sent once; the repeating request keeps the new region in auto mode.
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
            captureSession.setRepeatingRequest(previewRequestBuilder.build(), null, backgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            Logger.error(TAG, "focusOnPoint error", e);
        }
    }

    /**
     * The rotation that makes a picture or video upright for the current display rotation.
     */
    private int getOutputOrientation() {
        // 0 for the natural rotation or when detached.
        int displayDegrees = 0;
        Activity activity = getActivity();
        if (activity != null) {
            switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    displayDegrees = 90;
                    break;
                case Surface.ROTATION_180:
                    displayDegrees = 180;
                    break;
                case Surface.ROTATION_270:
                    displayDegrees = 270;
                    break;
                default:
                    break;
            }
        }
        // Example: a display turned 90 gives 270; with a back sensor at 90, the result is (90 +
        // 270 + 360) % 360 = 0. Upright with the same sensor gives 90.
        int deviceDegrees = (360 - displayDegrees) % 360;
        if (facing == FACING_FRONT) {
            // The front image is mirrored, so the device turn counts the other way.
            deviceDegrees = -deviceDegrees;
        }
        // Adding 360 keeps the sum non-negative, since deviceDegrees can be as low as -270.
        return (sensorOrientation + deviceDegrees + 360) % 360;
    }

    /**
     * Turns the preview for a rotated (landscape) display, so it stays upright and fills the view.
     */
    private void configureTransform(int viewWidth, int viewHeight) {
        // Nothing is done before the preview size is known; openCamera calls this again once it
        // is.
        Activity activity = getActivity();
        if (activity == null || previewSize == null || autoFitTextureView == null) {
            return;
        }
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            // The buffer is landscape, so its width and height are swapped to compare with the
            // view.
            RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            // The larger of the two ratios, so the preview fills the view and any overflow is
            // cropped.
            float scale = Math.max((float) viewHeight / previewSize.getHeight(), (float) viewWidth / previewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            // ROTATION_90 is 1 and ROTATION_270 is 3, so this turns by -90 or +90 degrees.
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        } else if (rotation == Surface.ROTATION_180) {
            matrix.postRotate(180, centerX, centerY);
        }
        // For the natural rotation the matrix stays the identity, clearing any earlier turn.
        autoFitTextureView.setTransform(matrix);
    }

    /**
     * The widest recordable size up to MAX_VIDEO_WIDTH, or the first one offered.
     */
    private static Size chooseVideoSize(Size[] choices) {
        Size best = null;
        for (Size size : choices) {
            // Among widths up to MAX_VIDEO_WIDTH, the larger area wins; a tie keeps the earlier
            // size.
            if (size.getWidth() <= MAX_VIDEO_WIDTH && (best == null || size.getWidth() * size.getHeight() > best.getWidth() * best.getHeight())) {
                best = size;
            }
        }
        // When no size is narrow enough, the first one offered is used as it is.
        return best != null ? best : choices[0];
    }

    /**
     * The largest size with the aspect ratio of the given size that fits the bounds, or the first
     * one offered when none has it.
     */
    private static Size chooseSizeWithAspect(Size[] choices, Size aspectRatio, int maxWidth, int maxHeight) {
        Size best = null;
        for (Size size : choices) {
            // Cross multiplication in long avoids both rounding and overflow. For 1920x1080
            // against 1280x720, 1920 * 720 and 1080 * 1280 are both 1,382,400, so they match.
            boolean sameAspect = (long) size.getWidth() * aspectRatio.getHeight() == (long) size.getHeight() * aspectRatio.getWidth();
            if (sameAspect && size.getWidth() <= maxWidth && size.getHeight() <= maxHeight
                    && (best == null || size.getWidth() * size.getHeight() > best.getWidth() * best.getHeight())) {
                best = size;
            }
        }
        // The fallback may not share the aspect, and then the preview or picture differs in shape
        // from the video.
        return best != null ? best : choices[0];
    }

    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        // Each resume gets a new thread and handler; onPause drops both.
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (backgroundThread == null) {
            return;
        }
        // Messages already queued still run; join then waits for the thread to end before the
        // handler is dropped.
        backgroundThread.quitSafely();
        try {
            backgroundThread.join();
        } catch (InterruptedException e) {
            // The interrupt flag is set again so the caller can still see it.
            Thread.currentThread().interrupt();
        }
        backgroundThread = null;
        backgroundHandler = null;
    }

    /**
     * Receives what the camera produced.
     */
    public interface CameraFragmentListener {
        /**
         * The recorded video's path, or null when nothing was recorded.
         */
        void showVideo(String videoPath);

        /**
         * Takes over the image: the receiver must close it, since saveImage no longer does.
         */
        void writeImageToStorage(ImageWrapper image);

        /**
         * The recording reached the largest size the chat can send and was stopped.
         */
        void onMaxVideoSize();
    }
}
