// Stand-in for the Mapbox annotation plugin (com.mapbox.mapboxsdk.plugins.annotation, not served):
// keeps circle annotations as the features of its own GeoJSON source, drawn by its own circle layer
// ("mapbox-android-circle-layer-<n>") added to the style. A draggable circle under the finger is
// dragged instead of the map, with the drag listeners told.
package com.mapbox.mapboxsdk.plugins.annotation;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.view.MotionEvent;

import androidx.collection.LongSparseArray;

import com.mapbox.android.gestures.AndroidGesturesManager;
import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import java.util.ArrayList;
import java.util.List;

import static com.mapbox.mapboxsdk.style.expressions.Expression.get;

public class CircleManager {

    static final String CIRCLE_RADIUS = "circle-radius";
    static final String CIRCLE_COLOR = "circle-color";
    static final String CIRCLE_STROKE_COLOR = "circle-stroke-color";
    static final String CIRCLE_STROKE_WIDTH = "circle-stroke-width";

    private static int managerCount = 0;

    private final MapboxMap mapboxMap;
    private final String layerId;
    private final GeoJsonSource source;
    private final LongSparseArray<Circle> annotations = new LongSparseArray<>();
    private final List<OnCircleDragListener> dragListeners = new ArrayList<>();
    private long currentId = 0;
    private Circle draggedCircle;
    private final PointF touchDown = new PointF();
    private final PointF grabOffset = new PointF();

    /**
     * The constructor does not check that the style is fully loaded, unlike the plugin, which
     * throws a RuntimeException when it is given a style that has not finished loading.
     */
    @SuppressLint("ClickableViewAccessibility")
    public CircleManager(MapView mapView, MapboxMap mapboxMap, Style style) {
        this.mapboxMap = mapboxMap;
        int number = managerCount++;
        layerId = "mapbox-android-circle-layer-" + number;
        String sourceId = "mapbox-android-circle-source-" + number;
        source = new GeoJsonSource(sourceId);
        style.addSource(source);
        style.addLayer(new CircleLayer(layerId, sourceId).withProperties(
                new PropertyValue<>(CIRCLE_RADIUS, get(CIRCLE_RADIUS)),
                new PropertyValue<>(CIRCLE_COLOR, get(CIRCLE_COLOR)),
                new PropertyValue<>(CIRCLE_STROKE_COLOR, get(CIRCLE_STROKE_COLOR)),
                new PropertyValue<>(CIRCLE_STROKE_WIDTH, get(CIRCLE_STROKE_WIDTH))));

        AndroidGesturesManager dragGestures = new AndroidGesturesManager(mapView.getContext());
        dragGestures.setMoveGestureListener(new MoveGestureDetector.OnMoveGestureListener() {
            @Override
            public boolean onMoveBegin(MoveGestureDetector detector) {
                return startDrag();
            }

            @Override
            public boolean onMove(MoveGestureDetector detector, float distanceX, float distanceY) {
                return drag(detector.getFocalPoint());
            }

            @Override
            public void onMoveEnd(MoveGestureDetector detector, float velocityX, float velocityY) {
                stopDrag();
            }
        });
        mapView.setOnTouchListener((view, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                touchDown.set(event.getX(), event.getY());
            }
            boolean wasDragging = draggedCircle != null;
            dragGestures.onTouchEvent(event);
            return wasDragging || draggedCircle != null;
        });
    }

    public Circle create(CircleOptions options) {
        Circle circle = options.build(currentId++);
        annotations.put(circle.getId(), circle);
        updateSource();
        return circle;
    }

    public void deleteAll() {
        annotations.clear();
        updateSource();
    }

    public LongSparseArray<Circle> getAnnotations() {
        return annotations;
    }

    public void addDragListener(OnCircleDragListener dragListener) {
        dragListeners.add(dragListener);
    }

    public void onDestroy() {
        annotations.clear();
        dragListeners.clear();
        draggedCircle = null;
    }

    private void updateSource() {
        List<Feature> features = new ArrayList<>();
        for (int i = 0; i < annotations.size(); i++) {
            features.add(annotations.valueAt(i).toFeature());
        }
        source.setGeoJson(FeatureCollection.fromFeatures(features));
    }

    /**
     * Picks up the draggable circle where the finger went down, if there is one.
     */
    private boolean startDrag() {
        for (Feature feature : mapboxMap.queryRenderedFeatures(touchDown, layerId)) {
            if (!feature.hasProperty(Annotation.ID_KEY)) {
                continue;
            }
            Circle circle = annotations.get(feature.getNumberProperty(Annotation.ID_KEY).longValue());
            if (circle != null && circle.isDraggable()) {
                draggedCircle = circle;
                PointF center = mapboxMap.getProjection().toScreenLocation(circle.getLatLng());
                grabOffset.set(center.x - touchDown.x, center.y - touchDown.y);
                for (OnCircleDragListener listener : dragListeners) {
                    listener.onAnnotationDragStarted(circle);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * The circle follows the finger, keeping the offset at which it was picked up.
     */
    private boolean drag(PointF finger) {
        Circle circle = draggedCircle;
        if (circle == null) {
            return false;
        }
        LatLng moved = mapboxMap.getProjection().fromScreenLocation(new PointF(finger.x + grabOffset.x, finger.y + grabOffset.y));
        circle.setGeometry(Point.fromLngLat(moved.getLongitude(), moved.getLatitude()));
        updateSource();
        for (OnCircleDragListener listener : dragListeners) {
            listener.onAnnotationDrag(circle);
        }
        return true;
    }

    private void stopDrag() {
        Circle circle = draggedCircle;
        if (circle == null) {
            return;
        }
        draggedCircle = null;
        for (OnCircleDragListener listener : dragListeners) {
            listener.onAnnotationDragFinished(circle);
        }
    }
}
