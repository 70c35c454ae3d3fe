// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk, not served: its renderer is
// native). A real View (a FrameLayout, so callers can add views over the map) that owns a
// MapboxMap: it draws the style's layers with the Android canvas, turns a single tap into map
// clicks and a drag (served mapbox-android-gestures) into camera moves and move callbacks, and
// tells its listeners about icon images the style's symbol layers ask for but lack.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.mapbox.android.gestures.AndroidGesturesManager;
import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.android.gestures.StandardGestureDetector;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapView extends FrameLayout {

    private static final String STATE_CAMERA = "mapbox_cameraPosition";

    public interface OnStyleImageMissingListener {
        void onStyleImageMissing(String id);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnStyleImageMissingListener> styleImageMissingListeners = new CopyOnWriteArrayList<>();
    private final List<OnMapReadyCallback> awaitingMap = new ArrayList<>();
    private MapboxMap mapboxMap;
    private AndroidGesturesManager gesturesManager;
    private boolean renderPending = false;
    private boolean destroyed = false;

    public MapView(Context context) {
        super(context);
        initialize(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        setWillNotDraw(false);
        setClickable(true);
        mapboxMap = new MapboxMap(this);
        gesturesManager = new AndroidGesturesManager(context);
        gesturesManager.setStandardGestureListener(new StandardGestureDetector.SimpleStandardOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                mapboxMap.onTap(new PointF(e.getX(), e.getY()));
                return true;
            }
        });
        gesturesManager.setMoveGestureListener(new MoveGestureDetector.OnMoveGestureListener() {
            @Override
            public boolean onMoveBegin(MoveGestureDetector detector) {
                mapboxMap.onMoveBegin(detector);
                return true;
            }

            @Override
            public boolean onMove(MoveGestureDetector detector, float distanceX, float distanceY) {
                mapboxMap.onMove(detector, distanceX, distanceY);
                return true;
            }

            @Override
            public void onMoveEnd(MoveGestureDetector detector, float velocityX, float velocityY) {
                mapboxMap.onMoveEnd(detector);
            }
        });
    }

    /**
     * Restores the camera saved by onSaveInstanceState.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_CAMERA)) {
            double[] camera = savedInstanceState.getDoubleArray(STATE_CAMERA);
            if (camera != null && camera.length == 5) {
                mapboxMap.setCameraPosition(new CameraPosition(new LatLng(camera[0], camera[1]), camera[2], camera[3], camera[4]));
            }
        }
    }

    public void onStart() {
        requestRender();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /**
     * Nothing is cached between frames, so there is nothing to release.
     */
    public void onLowMemory() {
    }

    /**
     * After this the map hands nothing over and draws nothing more.
     */
    public void onDestroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        styleImageMissingListeners.clear();
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        outState.putDoubleArray(STATE_CAMERA, new double[]{camera.target.getLatitude(), camera.target.getLongitude(),
                camera.zoom, camera.tilt, camera.bearing});
    }

    /**
     * The map is handed over on the main thread once the view is in a window (the native map
     * is made when its drawing surface is).
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (!isAttachedToWindow()) {
            awaitingMap.add(callback);
            return;
        }
        mainHandler.post(() -> {
            if (!destroyed) {
                callback.onMapReady(mapboxMap);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        List<OnMapReadyCallback> waiting = new ArrayList<>(awaitingMap);
        awaitingMap.clear();
        for (OnMapReadyCallback callback : waiting) {
            getMapAsync(callback);
        }
    }

    public void addOnStyleImageMissingListener(OnStyleImageMissingListener listener) {
        styleImageMissingListeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (destroyed || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        gesturesManager.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!destroyed) {
            mapboxMap.getRenderer().draw(canvas, mapboxMap.getStyle(), mapboxMap.getLocationComponentIfCreated());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        requestRender();
    }

    boolean isDestroyed() {
        return destroyed;
    }

    /**
     * Coalesces changes into one pass on the main thread: report images the symbol layers lack,
     * then redraw.
     */
    void requestRender() {
        synchronized (this) {
            if (destroyed || renderPending) {
                return;
            }
            renderPending = true;
        }
        mainHandler.post(() -> {
            synchronized (this) {
                renderPending = false;
            }
            Style style = mapboxMap.getStyle();
            if (style != null) {
                for (String imageId : mapboxMap.getRenderer().missingImages(style)) {
                    if (style.markMissingImage(imageId)) {
                        for (OnStyleImageMissingListener listener : styleImageMissingListeners) {
                            listener.onStyleImageMissing(imageId);
                        }
                    }
                }
            }
            invalidate();
        });
    }
}
