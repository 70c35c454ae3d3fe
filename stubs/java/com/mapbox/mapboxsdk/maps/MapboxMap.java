// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk, not served): the map of a
// MapView. It keeps the camera position (moved by camera updates and by dragging the view), the
// style (a new one is loaded on the main thread after setStyle), the click and move listeners that
// the view's gestures call, the location component, and answers queryRenderedFeatures from the
// features of the style's sources that are drawn at the queried pixel.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MapboxMap {

    static final double MAX_ZOOM = 25.5;
    private static final double MAX_TILT = 60;

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface OnMoveListener {
        void onMoveBegin(MoveGestureDetector detector);

        void onMove(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }

    private final MapView mapView;
    private final Projection projection;
    private final MapRenderer renderer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapClickListener> mapClickListeners = new CopyOnWriteArrayList<>();
    private final List<OnMoveListener> moveListeners = new CopyOnWriteArrayList<>();
    private final List<Style.OnStyleLoaded> awaitingStyle = new ArrayList<>();
    private volatile CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private Style style;
    private LocationComponent locationComponent;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
        this.projection = new Projection(this, mapView);
        this.renderer = new MapRenderer(this, mapView);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setCameraPosition(CameraPosition cameraPosition) {
        jumpTo(cameraPosition);
    }

    public void moveCamera(CameraUpdate update) {
        jumpTo(update.getCameraPosition(this));
    }

    /**
     * The camera that shows the whole box inside the view less the padding (left, top, right,
     * bottom pixels), north up.
     */
    public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds, int[] padding) {
        double width = Math.max(1, mapView.getWidth() - padding[0] - padding[2]);
        double height = Math.max(1, mapView.getHeight() - padding[1] - padding[3]);
        double west = Projection.worldX(bounds.getLonWest());
        double east = Projection.worldX(bounds.getLonEast());
        double north = Projection.worldY(bounds.getLatNorth());
        double south = Projection.worldY(bounds.getLatSouth());
        double spanX = Math.max(Math.abs(east - west), 1e-12);
        double spanY = Math.max(Math.abs(south - north), 1e-12);
        double density = mapView.getResources().getDisplayMetrics().density;
        double zoom = Math.log(Math.min(width / spanX, height / spanY) / (512.0 * density)) / Math.log(2);
        zoom = Math.max(0, Math.min(MAX_ZOOM, zoom));
        double worldSize = projection.worldSize(zoom);
        // The box's center sits at the center of the padded area, which is off the view's center
        // when the padding is uneven.
        double centerX = (west + east) / 2 - ((padding[0] - padding[2]) / 2.0) / worldSize;
        double centerY = (north + south) / 2 - ((padding[1] - padding[3]) / 2.0) / worldSize;
        LatLng target = new LatLng(Projection.latitude(centerY), Projection.wrapLongitude(centerX * 360.0 - 180.0));
        return new CameraPosition(target, zoom, 0, 0);
    }

    /**
     * Values the position leaves unset keep their current value.
     */
    private void jumpTo(CameraPosition requested) {
        CameraPosition current = cameraPosition;
        LatLng target = requested.target != null ? requested.target : current.target;
        target = new LatLng(Math.max(-Projection.MAX_LATITUDE, Math.min(Projection.MAX_LATITUDE, target.getLatitude())),
                Projection.wrapLongitude(target.getLongitude()));
        double zoom = requested.zoom >= 0 ? Math.min(MAX_ZOOM, requested.zoom) : current.zoom;
        double tilt = requested.tilt >= 0 ? Math.min(MAX_TILT, requested.tilt) : current.tilt;
        double bearing = requested.bearing >= 0 ? requested.bearing % 360 : current.bearing;
        cameraPosition = new CameraPosition(target, zoom, tilt, bearing);
        mapView.requestRender();
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        mapClickListeners.add(listener);
    }

    public void removeOnMapClickListener(OnMapClickListener listener) {
        mapClickListeners.remove(listener);
    }

    public void addOnMoveListener(OnMoveListener listener) {
        moveListeners.add(listener);
    }

    public void removeOnMoveListener(OnMoveListener listener) {
        moveListeners.remove(listener);
    }

    /**
     * The style, once it has loaded; null before that.
     */
    public Style getStyle() {
        Style current = style;
        return current != null && current.isFullyLoaded() ? current : null;
    }

    /**
     * Called at once when the style has loaded, else when it does.
     */
    public void getStyle(Style.OnStyleLoaded onStyleLoaded) {
        Style loaded = getStyle();
        if (loaded != null) {
            onStyleLoaded.onStyleLoaded(loaded);
        } else {
            awaitingStyle.add(onStyleLoaded);
        }
    }

    /**
     * Replaces the style (and with it every source, layer and image); the new one is handed over
     * on the main thread. A style replaced before it loaded is never handed over.
     */
    public void setStyle(String uri, Style.OnStyleLoaded onStyleLoaded) {
        final Style newStyle = new Style(uri, this);
        style = newStyle;
        mapView.requestRender();
        mainHandler.post(() -> {
            if (style != newStyle || mapView.isDestroyed()) {
                return;
            }
            newStyle.setFullyLoaded();
            if (onStyleLoaded != null) {
                onStyleLoaded.onStyleLoaded(newStyle);
            }
            List<Style.OnStyleLoaded> waiting = new ArrayList<>(awaitingStyle);
            awaitingStyle.clear();
            for (Style.OnStyleLoaded callback : waiting) {
                callback.onStyleLoaded(newStyle);
            }
            mapView.requestRender();
        });
    }

    public LocationComponent getLocationComponent() {
        if (locationComponent == null) {
            locationComponent = new LocationComponent(this);
        }
        return locationComponent;
    }

    public Projection getProjection() {
        return projection;
    }

    /**
     * The features drawn at the pixel by the named layers (all layers when none is named), top
     * layer first and, within a layer, nearest first.
     */
    public List<Feature> queryRenderedFeatures(PointF coordinates, String... layerIds) {
        Style current = getStyle();
        if (current == null) {
            return new ArrayList<>();
        }
        return renderer.query(current, coordinates, layerIds);
    }

    public void triggerRepaint() {
        mapView.requestRender();
    }

    void onStyleChanged(Style changed) {
        if (changed == style) {
            mapView.requestRender();
        }
    }

    MapRenderer getRenderer() {
        return renderer;
    }

    LocationComponent getLocationComponentIfCreated() {
        return locationComponent;
    }

    String getCurrentStyleUri() {
        Style current = style;
        return current == null ? null : current.getUri();
    }

    boolean onTap(PointF point) {
        LatLng latLng = projection.fromScreenLocation(point);
        for (OnMapClickListener listener : mapClickListeners) {
            if (listener.onMapClick(latLng)) {
                return true;
            }
        }
        return false;
    }

    void onMoveBegin(MoveGestureDetector detector) {
        for (OnMoveListener listener : moveListeners) {
            listener.onMoveBegin(detector);
        }
    }

    /**
     * The content follows the finger: the camera moves the other way by the distance dragged.
     */
    void onMove(MoveGestureDetector detector, float distanceX, float distanceY) {
        LatLng target = projection.fromScreenLocation(new PointF(mapView.getWidth() / 2f + distanceX, mapView.getHeight() / 2f + distanceY));
        jumpTo(new CameraPosition.Builder().target(target).build());
        for (OnMoveListener listener : moveListeners) {
            listener.onMove(detector);
        }
    }

    void onMoveEnd(MoveGestureDetector detector) {
        for (OnMoveListener listener : moveListeners) {
            listener.onMoveEnd(detector);
        }
    }
}
