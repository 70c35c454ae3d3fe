/*
 * Hosts a Mapbox map inside a fragment and drives it for the base map fragment. It forwards
 * lifecycle calls to the MapView, builds each style's images, sources and layers once the map or a
 * new style is ready, and reacts to taps, vertex drags, pointer hover and camera-tracking changes.
 * Contacts reach the map as a clustered GeoJSON source drawn by a contact layer, three
 * count-banded cluster layers, a count label layer and a pop-up layer. Outside polygon mode, taps
 * select contacts or clusters; in polygon mode, taps place circle vertices whose closed ring picks
 * the contacts inside it. A dropped-location marker, camera save and restore, and label language
 * switching all work on the same map and style.
 */
package com.vellerex.italk.gui.fragments.maps;

import android.graphics.Color;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.DisplayAppManager;
import com.vellerex.italk.gui.models.MapContactExtendData;
import com.vellerex.italk.gui.models.MapCurrentPosition;
import com.vellerex.italk.gui.models.MapStyleType;
import com.vellerex.italk.gui.models.MapTrackingMode;
import com.vellerex.italk.gui.models.MapboxCurrentLocation;
import com.vellerex.italk.gui.views.adapters.mapsAdpter.IMapAdapter;
import com.vellerex.italk.gui.views.adapters.mapsAdpter.MapBoxAdapter;
import com.vellerex.italk.gui.views.helpers.ThemeColorsHelper;
import com.vellerex.italk.gui.views.helpers.WindowManagerHelper;
import com.vellerex.italk.service.models.LanguageType;
import com.google.gson.JsonElement;
import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.android.gestures.Utils;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.OnCameraTrackingChangedListener;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.plugins.annotation.Annotation;
import com.mapbox.mapboxsdk.plugins.annotation.Circle;
import com.mapbox.mapboxsdk.plugins.annotation.CircleManager;
import com.mapbox.mapboxsdk.plugins.annotation.CircleOptions;
import com.mapbox.mapboxsdk.plugins.annotation.OnCircleDragListener;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonOptions;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.utils.BitmapUtils;
import com.mapbox.turf.TurfJoins;
import com.pelberen.sdk.models.contacts.User;
import com.pelberen.sdk.models.location.Place;
import com.pelberen.sdk.models.presence.PresenceMode;
import com.pelberen.sdk.models.presence.PelbeRenPresence;

import java.util.ArrayList;
import java.util.List;

import static com.mapbox.mapboxsdk.style.expressions.Expression.accumulated;
import static com.mapbox.mapboxsdk.style.expressions.Expression.all;
import static com.mapbox.mapboxsdk.style.expressions.Expression.concat;
import static com.mapbox.mapboxsdk.style.expressions.Expression.get;
import static com.mapbox.mapboxsdk.style.expressions.Expression.gte;
import static com.mapbox.mapboxsdk.style.expressions.Expression.has;
import static com.mapbox.mapboxsdk.style.expressions.Expression.literal;
import static com.mapbox.mapboxsdk.style.expressions.Expression.lt;
import static com.mapbox.mapboxsdk.style.expressions.Expression.toNumber;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconIgnorePlacement;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineDasharray;

/**
 * Serves as the map-ready callback, click and move listener, camera-tracking listener and circle
 * drag listener; the base class decides when the click, move and hover listeners are attached,
 * through the register and unregister hooks below.
 */
public class MapBoxFragment extends BaseMapFragment implements OnMapReadyCallback, MapboxMap.OnMapClickListener,
        MapboxMap.OnMoveListener, OnCameraTrackingChangedListener, OnCircleDragListener {

    /**
     * Layer, source and image ids shared by the layers built here and by the lookups in taps,
     * hover and language changes; renaming one means changing every matching lookup, including the
     * literal ids in changeMapLanguage.
     */
    private final String CONTACTS_LAYER_ID = "contacts_layer";
    /**
     * Prefix for the cluster layers: the loop appends 0, 1 and 2, and the count label layer uses
     * the bare prefix, so every cluster-related layer id starts with it.
     */
    private final String CLUSTER_LAYER_ID = "cluster-layer-";
    private final String CONTACTS_SOURCE_ID = "contacts_source";
    /**
     * Feature property holding a contact id; read on taps, hover and polygon selection, and also
     * used by the pop-up layer as the name of the image to draw.
     */
    private final String CONTACT_ID_FIELD = "contact-id-field";
    private final String LOCATION_MARKER_ID = "location_marker";
    private final String DROPPED_ICON_ID = "dropped-icon";
    private final String LOCATION_MARKER_SOURCE_ID = "ocation_marker_source";
    private final String LOCATION_MARKER_LAYER_ID = "location_marker_layer";
    private final String DROPPED_MARKER_SOURCE_ID = "dropped-marker-source-id";
    /**
     * Image ids registered in initLayerIcons; the emergency image doubles as the cluster icon when
     * a cluster holds an emergency contact.
     */
    protected final String USER_ONLINE_IMAGE_ID = "user_online";
    protected final String USER_EMERGENCY_IMAGE_ID = "user_emergency";
    protected final String USER_DND_IMAGE_ID = "user_dnd";
    protected final String CAMERA_IMAGE_ID = "camera_id";
    protected final String CLUSTER_IMAGE_ID = "cluster";
    /**
     * Zoom 18 is used when jumping to one location or place, and zoom 15 when a tracking mode
     * starts without a prior focus.
     */
    private final int FOCUS_CONTACT_ZOOM = 18;
    private final int MAP_CENTER_ZOOM = 15;

    private MapView mapViewMapBox;
    DisplayAppManager displayAppManager;
    MapBoxAdapter mapBoxAdapter;

    private MapboxMap mapboxMap;
    private GeoJsonSource lineSource;
    private GeoJsonSource fillSource;
    private LocationComponent locationComponent;
    private CircleManager circleManager;
    /**
     * Vertex ring rebuilt on each polygon update from the circle annotations, with the first point
     * repeated at the end once three or more vertices exist.
     */
    private List<Point> lineLayerPointList = new ArrayList<>();
    /**
     * True from a circle drag start until it finishes in polygon mode; while set, map taps and new
     * vertices are ignored so a drag does not also add a point.
     */
    private boolean duringDrag = false;
    /**
     * Current polygon stage: init while placing vertices, readOnly once closed, edit while
     * vertices can be dragged. It survives style reloads and is reapplied to the new layers.
     */
    private PolygonMode polygonMode = PolygonMode.init;
    /**
     * Single-ring list built by updatePolygon and reused by getFeaturesFromPolygon, so a polygon
     * selection needs at least one update to have run first.
     */
    private List<List<Point>> listOfList;
    /**
     * Set when the camera is sent to a specific location, so that a following tracking mode keeps
     * that zoom instead of resetting to zoom 15; cleared in onStop.
     */
    private boolean focusedOnLocation;
    Bundle savedInstanceState;

    enum PolygonMode {
        none,
        init,
        edit,
        readOnly
    }

    private static final String POLYGON_LINE_LAYER_ID = "polygon-line-layer-id";
    private static final String POLYGON_LINE_SOURCE_ID = "polygon-line-source-id";
    private static final String POLYGON_FILL_LAYER_ID = "polygon-fill-layer-polygon-id";
    private static final String POLYGON_FILL_SOURCE_ID = "polygon-fill-source-id";
    private static final String POPUP_LAYER_ID = "contacts_popup_layer";
    /**
     * One listener instance is kept so the same object can be attached and detached and keeps its
     * pending pop-up state between events.
     */
    private FeatureOverMotionListener featureOverMotionListener = new FeatureOverMotionListener();
    private static final String DROPPED_MARKER_LAYER_ID = "DROPPED_MARKER_LAYER_ID";
    /**
     * Last dropped or placed point, kept so it can be redrawn after a style change; cleared when
     * the picker is hidden or no place is given.
     */
    Point droppedPoint = null;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Binds the map view, forwards the creation state and requests the map asynchronously;
     * onMapReady runs once the map is available.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mapViewMapBox = view.findViewById(R.id.mapViewMapBox);
        super.onViewCreated(view, savedInstanceState);
        mapViewMapBox.onCreate(savedInstanceState);
        mapViewMapBox.getMapAsync(this);
    }

    /**
     * Does nothing until the map view is bound, then forwards the stored creation state again and
     * installs the missing-image handler.
     */
    public void afterViews() {
        if (mapViewMapBox == null) {
            return;
        }
        mapViewMapBox.onCreate(savedInstanceState);

        // Handles icon ids the style asks for but does not have. Only ids containing "user", like
        // those built by the contact icon expression, are handled: a cluster bitmap is first added
        // under that id so the symbol has something to draw, then the id is passed to the
        // adapter's createUserImage.
        mapViewMapBox.addOnStyleImageMissingListener(style -> {
            if (mapBoxAdapter == null) {
                return;
            }
            if (!style.contains("user")) {
                return;
            }
            if (mapboxMap.getStyle() != null) {
                mapboxMap.getStyle().addImage(style,
                        BitmapUtils.getBitmapFromDrawable(getContext().getDrawable(R.drawable.map_cluster)));
            }

            mapBoxAdapter.createUserImage(style);
        });
    }

    /**
     * Each lifecycle callback is forwarded to the MapView once it is bound, which the MapView
     * needs in order to manage its rendering and resources.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mapViewMapBox != null)
            mapViewMapBox.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapViewMapBox != null)
            mapViewMapBox.onResume();
    }

    /**
     * Exceptions from the MapView's pause are swallowed so the fragment's own lifecycle carries
     * on; onStop does the same.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (mapViewMapBox != null)
                mapViewMapBox.onPause();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Resetting the focus flag means the next tracking mode change after the user returns
            // applies zoom 15 again.
            focusedOnLocation = false;
            if (mapViewMapBox != null)
                mapViewMapBox.onStop();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapViewMapBox != null)
            mapViewMapBox.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapViewMapBox == null) {
            return;
        }
        mapViewMapBox.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapViewMapBox.onLowMemory();
    }

    /**
     * Copies the camera target, zoom, bearing and tilt into a MapboxCurrentLocation and flags it
     * for restore; setMapLastPosition reads it back. Does nothing before the map exists.
     */
    @Override
    protected void saveMapState() {
        if (mapboxMap == null) {
            return;
        }

        MapboxCurrentLocation lastPosition = new MapboxCurrentLocation();
        lastPosition.setLatitude(mapboxMap.getCameraPosition().target.getLatitude());
        lastPosition.setLongitude(mapboxMap.getCameraPosition().target.getLongitude());
        lastPosition.setZoom(mapboxMap.getCameraPosition().zoom);
        lastPosition.setBearing(mapboxMap.getCameraPosition().bearing);
        lastPosition.setTilt(mapboxMap.getCameraPosition().tilt);

        mapManager.setMapLastPosition(lastPosition);
        mapManager.setInitializeLastPosition(true);
    }

    /**
     * These hooks let the base class attach and detach this fragment's listeners; each one does
     * nothing until the map or map view exists.
     */
    @Override
    protected void registerMapsClickListeners() {
        if (mapboxMap != null) {
            mapboxMap.addOnMapClickListener(this);
        }
    }

    @Override
    protected void unRegisterMapsClickListeners() {
        if (mapboxMap != null) {
            mapboxMap.removeOnMapClickListener(this);
        }
    }

    @Override
    protected void registerMapsDragListener() {
        if (mapboxMap != null) {
            mapboxMap.addOnMoveListener(this);
        }
    }

    @Override
    protected void unRegisterMapsDragListener() {
        if (mapboxMap != null) {
            mapboxMap.removeOnMoveListener(this);
        }
    }

    /**
     * Hover relies on generic motion events, which Android delivers for pointing devices such as a
     * mouse, not for touch.
     */
    @Override
    protected void registerMapOverContactListeners() {
        if (mapViewMapBox != null) {
            mapViewMapBox.setOnGenericMotionListener(featureOverMotionListener);
        }
    }

    @Override
    protected void unRegisterMapsOverMapListeners() {
        if (mapViewMapBox != null) {
            mapViewMapBox.setOnGenericMotionListener(null);
        }
    }

    @Override
    protected IMapAdapter getMapAdapter() {
        return mapBoxAdapter;
    }

    /**
     * Restores the saved camera only when the camera is not following the user and a saved
     * position was flagged. The center button is then shown, since the camera is away from the
     * user.
     */
    @Override
    protected void setMapLastPosition() {
        if (mapManager.isCenterMode() || !mapManager.isInitializeLastPosition()) {
            return;
        }

        MapCurrentPosition pos = mapManager.getMapLastPosition();
        if (pos == null) {
            return;
        }

        CameraPosition position;
        // A MapboxCurrentLocation also restores bearing and tilt; any other position type supplies
        // only the target and zoom.
        if (pos instanceof MapboxCurrentLocation) {
            position = new CameraPosition.Builder()
                    .target(new LatLng(pos.getLatitude(), pos.getLongitude()))
                    .zoom(pos.getZoom())
                    .bearing(((MapboxCurrentLocation) pos).getBearing())
                    .tilt(((MapboxCurrentLocation) pos).getTilt())
                    .build();
        } else {
            position = new CameraPosition.Builder()
                    .target(new LatLng(pos.getLatitude(), pos.getLongitude()))
                    .zoom(pos.getZoom())
                    .build();
        }

        mapboxMap.setCameraPosition(position);
        showCenterButton();
    }

    /**
     * Jumps to the location at zoom 18 and records the focus, so a later tracking mode change
     * keeps that zoom.
     */
    @Override
    protected void goToLocation(Location location) {
        if (location == null) {
            return;
        }
        CameraPosition position = new CameraPosition.Builder()
                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                .zoom(FOCUS_CONTACT_ZOOM)
                .build();

        focusedOnLocation = true;

        mapboxMap.setCameraPosition(position);
    }

    /**
     * Compass keeps the camera on the user with compass rendering, or normal rendering when no
     * self location is shown, and hides the center button. Driving uses GPS camera tracking and
     * GPS rendering. In both cases a camera position carrying only zoom 15 is applied first,
     * unless goToLocation has just focused a location. Other modes change nothing.
     */
    @Override
    public void setTrackingMode(MapTrackingMode mode) {
        if (mapboxMap == null) {
            return;
        }
        switch (mode) {
            case Compass:
                if (!focusedOnLocation) {
                    CameraPosition position = new CameraPosition.Builder()
                            .zoom(MAP_CENTER_ZOOM)
                            .build();
                    mapboxMap.setCameraPosition(position);
                }
                if (locationComponent != null) {
                    locationComponent.setCameraMode(CameraMode.TRACKING);
                    locationComponent.setRenderMode(noSelfLocationMode ? RenderMode.NORMAL : RenderMode.COMPASS);
                    hideCenterButton();
                }
                break;
            case Driving:
                if (!focusedOnLocation) {
                    CameraPosition position = new CameraPosition.Builder()
                            .zoom(MAP_CENTER_ZOOM)
                            .build();
                    mapboxMap.setCameraPosition(position);
                }
                if (locationComponent != null) {
                    locationComponent.setCameraMode(CameraMode.TRACKING_GPS);
                    locationComponent.setRenderMode(RenderMode.GPS);
                }
                break;
        }
    }

    /**
     * Picks the label property for the language: Hebrew uses the plain name, French, German,
     * Japanese and Portuguese their suffixed names, and every other language the English name. For
     * example, French yields the text field "{name_fr} ", a token template the style fills in for
     * each feature.
     */
    @Override
    public void changeMapLanguage(LanguageType type) {
        if (mapboxMap == null) {
            return;
        }

        String textField = "name_en";

        switch (type) {
            case Hebrew:
                textField = "name";
                break;
            case French:
                textField = "name_fr";
                break;
            case German:
                textField = "name_de";
                break;
            case Japanese:
                textField = "name_ja";
                break;
            case Portuguese:
                textField = "name_pt";
                break;
        }

        if (textField.isEmpty() || mapboxMap == null || mapboxMap.getStyle() == null) {
            return;
        }

        List<Layer> mapLayers = mapboxMap.getStyle().getLayers();
        if (mapLayers == null) {
            return;
        }

        for (int i = 0; i < mapLayers.size(); i++) {
            Layer layer = mapLayers.get(i);
            if (layer == null || layer.getId() == null) {
                continue;
            }

            // Every layer gets the new text field except the contact layer and layers whose id
            // starts with the cluster prefix. That prefix covers the three cluster icon layers and
            // the count label layer, so contact names and cluster counts keep their own text.
            if (!layer.getId().equals("contacts_layer") && !layer.getId().startsWith("cluster-layer-")) {

                layer.setProperties(PropertyFactory.textField(String.format("{%s} ", textField)));
            }
        }
    }

    /**
     * When the GPS location is to be hidden, the base class's last self-center location is pushed
     * into the location component so the user marker still has a position, and normal rendering
     * replaces compass rendering.
     */
    @Override
    public void showNoGpsLocation(Boolean show) {
        if (locationComponent == null) {
            return;
        }

        if (show) {
            Location location = getLastSelfCenterLocation();
            if (location != null) {
                locationComponent.forceLocationUpdate(location);
            }
            locationComponent.setRenderMode(RenderMode.NORMAL);
        } else {
            locationComponent.setRenderMode(RenderMode.COMPASS);
        }
    }

    /**
     * Frames all given coordinates; an empty list leaves the camera unchanged. Padding is a
     * quarter of the screen width on one side and 250 on the other, swapped for right-to-left
     * layouts, with 250 above and below.
     */
    @Override
    public void fitZoomToMarkers(ArrayList<LatLng> coordinatesList) {
        if (coordinatesList.size() > 0) {
            LatLngBounds latLngBounds = new LatLngBounds.Builder()
                    .includes(coordinatesList)
                    .build();

            // For example, a 1080-pixel-wide screen gives 270: left-to-right uses left 270 and
            // right 250, right-to-left uses left 250 and right 270.
            int sidesBounds = WindowManagerHelper.getScreenWidth(getActivity()) / 4;
            int left = sidesBounds;
            int right = sidesBounds;

            if (languageManager.isRTL()) {
                left = 250;
                right = sidesBounds;
            } else {
                left = sidesBounds;
                right = 250;
            }

            mapboxMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, left, 250, right, 250));
        }
    }

    /**
     * A newly loaded style lacks the runtime images, sources and layers added to the old one, so
     * the callback rebuilds them: images before the layers that reference them, the contacts
     * source before the cluster and pop-up layers that read it, and the dropped-marker source
     * before its layer.
     */
    @Override
    public void changeMapStyle(MapStyleType type) {

        // The adapter's clearRequestImageIds runs first. After the rebuild, the stored polygon
        // stage and any dropped point are reapplied to the new layers.
        mapboxMap.setStyle(getStyleAddress(type), style -> {
            mapBoxAdapter.clearRequestImageIds();
            enableLocationComponent(style);
            initLayerIcons(style);
            createContactsLayer(style);
            createClusterLayer(style);
            createPolygonLayers(style);
            createToolTipLayer(style);

            createDroppedMarkerSource(style);

            setPolygonMode(polygonMode);
            initDroppedMarkerLayer(style);
            if (droppedPoint != null) {
                showDroppedLocation(style, droppedPoint);
            }
        });
    }

    /**
     * Enters location-picking mode and draws the dropped marker at the coordinates; longitude
     * comes before latitude here.
     */
    @Override
    public void onDroppedLocation(double longitude, double latitude) {
        isLocationPickingMode = true;
        droppedLocation(longitude, latitude);
    }

    /**
     * Showing adds the hovering marker view over the map and makes sure the dropped-marker layer
     * exists. Hiding clears the dropped point, removes the view and removes the layer, so a later
     * style change will not show the point again.
     */
    @Override
    public void showViewPicker(boolean visible) {
        if (mapboxMap == null || mapViewMapBox == null) {
            return;
        }

        if (visible) {
            if (locationPickingHoveringMarker != null) {
                mapViewMapBox.addView(locationPickingHoveringMarker);
            }
            initDroppedMarker(mapboxMap.getStyle());
        } else {
            droppedPoint = null;
            if (locationPickingHoveringMarker != null) {
                mapViewMapBox.removeView(locationPickingHoveringMarker);
            }

            removeDroppedMarker(mapboxMap.getStyle());
        }
    }

    /**
     * Commits the hovering pick. If the hovering marker is visible, the camera target becomes the
     * dropped point, the hovering view is hidden and the marker layer shows the point in its
     * place.
     */
    @Override
    public void onDroppedLocation() {
        if (locationPickingHoveringMarker == null || mapboxMap == null || mapboxMap.getStyle() == null) {
            return;
        }

        if (locationPickingHoveringMarker.getVisibility() == View.VISIBLE) {
            LatLng location = mapboxMap.getCameraPosition().target;
            if (location == null) {
                return;
            }

            locationPickingHoveringMarker.setVisibility(View.INVISIBLE);

            droppedPoint = Point.fromLngLat(location.getLongitude(), location.getLatitude());
            showDroppedLocation(mapboxMap.getStyle(), droppedPoint);
        }
    }

    /**
     * Leaving polygon mode removes every vertex and the drawn shape; entering it restarts at the
     * init stage and applies the drawing paint to the layers.
     */
    @Override
    public void setPolygonMode(boolean isPolygonMode) {
        super.setPolygonMode(isPolygonMode);

        if (!isPolygonMode) {
            deletePolygon();
        } else {
            polygonMode = PolygonMode.init;
            setPolygonMode(polygonMode);
        }
    }

    /**
     * Enabling reapplies the tracking mode stored by the map manager; disabling stops the camera
     * from following without changing how the location is rendered.
     */
    @Override
    public void enableTracking(boolean enable) {
        if (enable) {
            setTrackingMode(mapManager.getMapTrackingMode());
        } else {
            if (locationComponent != null) {
                locationComponent.setCameraMode(CameraMode.NONE);
            }
        }
    }

    /**
     * Keeps the map even while the fragment is hidden, but only a visible fragment marks the map
     * ready, hands it to the adapter and loads the saved style type.
     */
    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;

        if (!isVisible()) {
            return;
        }

        mapReady = true;
        mapBoxAdapter.initialize(mapboxMap);
        mapboxMap.setStyle(getStyleAddress(MapStyleType.valueOf(settingsManager.getMapStyleType())), style -> {

            enableLocationComponent(style);
            // The start point is chosen after the location component is active, because center
            // mode may already have started tracking there.
            initializeMapStartPoint();
            initLayerIcons(style);
            createContactsLayer(style);
            createClusterLayer(style);
            createLocationMarkerLayer(style);
            createDroppedMarkerSource(style);
            createPolygonLayers(style);
            createToolTipLayer(style);

            setPolygonMode(polygonMode);
            afterMapReady();

        });
    }

    /**
     * Order of preference is the focused contact, then the user in center mode, then the saved
     * position. The center button is shown whenever the camera is not following the user.
     */
    private void initializeMapStartPoint() {
        if (!centerMapToContact(focusContactId) && !mapManager.isCenterMode()) {
            setMapLastPosition();
        }

        if (!mapManager.isCenterMode()) {
            showCenterButton();
        }
    }

    /**
     * Activates the location component for the given style, and starts tracking only in center
     * mode with no focused contact.
     */
    private void enableLocationComponent(@NonNull Style style) {
        locationComponent = mapboxMap.getLocationComponent();
        locationComponent.activateLocationComponent(LocationComponentActivationOptions.builder(getContext(), style).build());

        locationComponent.setLocationComponentEnabled(true);
        if (mapManager.isCenterMode() && focusContactId == null) {
            setTrackingMode(mapManager.getMapTrackingMode());
        }
        // The tracking listener is removed before it is added, so repeated style loads leave
        // exactly one registration.
        locationComponent.removeOnCameraTrackingChangedListener(this);
        locationComponent.addOnCameraTrackingChangedListener(this);

        showNoGpsLocation(noSelfLocationMode);
    }

    /**
     * Registers each fixed icon under the id the layers use; the dropped icon reuses the location
     * marker drawable under its own id.
     */
    private void initLayerIcons(Style style) {
        style.addImage(CAMERA_IMAGE_ID, BitmapUtils.getBitmapFromDrawable(getContext().getDrawable(R.drawable.map_video_camera)));
        style.addImage(USER_ONLINE_IMAGE_ID, BitmapUtils.getBitmapFromDrawable(getContext().getDrawable(R.drawable.map_user_online)));
        style.addImage(USER_EMERGENCY_IMAGE_ID, BitmapUtils.getBitmapFromDrawable(getContext().getDrawable(R.drawable.map_user_sos)));
        style.addImage(CLUSTER_IMAGE_ID, BitmapUtils.getBitmapFromDrawable(getContext().getDrawable(R.drawable.map_cluster)));
        style.addImage(USER_DND_IMAGE_ID, BitmapUtils.getBitmapFromDrawable(getContext().getDrawable(R.drawable.map_user_dnd)));
        style.addImage(LOCATION_MARKER_ID, BitmapUtils.getBitmapFromDrawable(getContext().getDrawable(R.drawable.map_blue_location_marke)));
        style.addImage(DROPPED_ICON_ID, BitmapUtils.getBitmapFromDrawable(getContext().getDrawable(R.drawable.map_blue_location_marke)));
    }

    /**
     * Empty source that showDroppedLocation fills with the dropped point.
     */
    private void createDroppedMarkerSource(@NonNull Style style) {
        style.addSource(new GeoJsonSource(DROPPED_MARKER_SOURCE_ID));
    }

    private ArrayList<String> getContactsFromFeature(Feature feature) {
        ArrayList<String> items = new ArrayList<>();

        mapBoxAdapter.getContactsFromFeature(feature, items);

        return items;
    }

    /**
     * Adds an empty source and a hidden symbol layer for the location marker; overlap and
     * placement checks are ignored so the marker always draws once made visible.
     */
    private void createLocationMarkerLayer(@NonNull Style style) {
        GeoJsonSource interestSource = new GeoJsonSource(LOCATION_MARKER_SOURCE_ID);
        style.addSource(interestSource);

        SymbolLayer layer = new SymbolLayer(LOCATION_MARKER_LAYER_ID, LOCATION_MARKER_SOURCE_ID);
        layer.withProperties(iconImage(LOCATION_MARKER_ID), PropertyFactory.visibility("none"), iconAllowOverlap(true), iconIgnorePlacement(true));
        style.addLayer(layer);
    }

    /**
     * Builds the clustered contacts source from the adapter's feature collection and hands the
     * same source object back to the adapter.
     */
    private void createContactsLayer(@NonNull Style style) {
        FeatureCollection interests = mapBoxAdapter.getFeaturesCollection();

        // Points within 50 pixels of each other cluster up to zoom 20. Each cluster sums
        // emergency-cluster-field, where a feature adds 1 if its presence mode is emergency and 0
        // otherwise; a cluster of five contacts with two in emergency holds 2.
        GeoJsonOptions options = new GeoJsonOptions()
                .withCluster(true)
                .withClusterMaxZoom(20)
                .withClusterRadius(50)
                .withClusterProperty("emergency-cluster-field", Expression.sum(accumulated(), get("emergency-cluster-field")),
                        Expression.switchCase(
                                Expression.eq(Expression.get("presence-mode-field"), PresenceMode.emergency.toString()),
                                Expression.literal(1),
                                Expression.literal(0)));

        GeoJsonSource source = new GeoJsonSource(CONTACTS_SOURCE_ID, interests, options);
        mapBoxAdapter.setGeoJsonSource(source);
        style.addSource(source);

        // Cameras use the camera image; other contacts use an id shaped like
        // user_<presence>_<color> from feature properties, which the missing-image handler from
        // afterViews supplies on demand.
        Expression icon = Expression.switchCase(Expression.eq(get("is-camera-field"), true),
                literal(CAMERA_IMAGE_ID), concat(literal("user"), literal("_"), get("presence-mode-field"), literal("_"), get("color-field")));

        // Icon size comes from each feature's icon-size-field, and the label shows its text-field
        // property placed slightly above the point.
        SymbolLayer layer = new SymbolLayer(CONTACTS_LAYER_ID, CONTACTS_SOURCE_ID);
        layer.withProperties(PropertyFactory.iconImage(icon),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconSize(toNumber(get("icon-size-field"))),
                PropertyFactory.textOffset(new Float[]{0f, -0.3f}),
                PropertyFactory.textField(String.format("{%s}", "text-field")),
                PropertyFactory.textSize(12f),
                PropertyFactory.textAllowOverlap(true),
                PropertyFactory.iconAllowOverlap(true));

        style.addLayer(layer);
    }

    /**
     * Creates one icon layer per point-count band, largest first.
     */
    private void createClusterLayer(@NonNull Style style) {
        // Band limits: layer 0 takes clusters of 150 or more, layer 1 from 20 to 149, layer 2 from
        // 0 to 19. A cluster of 35 therefore matches only layer 1, and the has(point_count) check
        // keeps unclustered contacts out of every band.
        int[] layers = new int[]{150, 20, 0};

        for (int i = 0; i < layers.length; i++) {
            // Cluster icon layer for each point count range
            SymbolLayer symbolLayer = new SymbolLayer(CLUSTER_LAYER_ID + i, CONTACTS_SOURCE_ID);
            // A cluster whose emergency sum is 0 gets the plain cluster icon; any emergency member
            // switches it to the emergency icon.
            symbolLayer.setProperties(PropertyFactory.iconImage(Expression.switchCase(Expression.eq(Expression.get("emergency-cluster-field"), 0),
                    Expression.literal(CLUSTER_IMAGE_ID),
                    Expression.literal(USER_EMERGENCY_IMAGE_ID))),
                    PropertyFactory.textOffset(new Float[]{0f, -0.3f}),
                    PropertyFactory.textIgnorePlacement(false),
                    PropertyFactory.iconIgnorePlacement(false),
                    PropertyFactory.textAllowOverlap(true),
                    PropertyFactory.iconAllowOverlap(true),
                    PropertyFactory.textSize(12f));

            Expression pointCount = toNumber(get("point_count"));

            symbolLayer.setFilter(
                    i == 0
                            ? all(has("point_count"), gte(pointCount, literal(layers[i])))
                            : all(has("point_count"),
                            gte(pointCount, literal(layers[i])),
                            lt(pointCount, literal(layers[i - 1]))
                    ));
            style.addLayer(symbolLayer);
        }

        //Add the count labels
        SymbolLayer count = new SymbolLayer(CLUSTER_LAYER_ID + "", CONTACTS_SOURCE_ID);
        // The label layer's id is the bare cluster prefix, which also keeps changeMapLanguage from
        // replacing its count text; it prints point_count in black above the icon.
        count.withProperties(
                PropertyFactory.textField(Expression.toString(get("point_count"))),
                PropertyFactory.textSize(14f),
                PropertyFactory.textColor(Color.BLACK),
                PropertyFactory.textOffset(new Float[]{0f, -0.2f}),
                PropertyFactory.textIgnorePlacement(true),
                PropertyFactory.textAllowOverlap(false)
        );
        style.addLayer(count);
    }

    /**
     * For features whose show-pop-up-field is true, draws the image named by the feature's contact
     * id, anchored at its bottom-left corner and offset up and to the left of the point. The hover
     * listener calls the adapter's setShowPopUpField to control that field.
     */
    private void createToolTipLayer(@NonNull Style style) {
        SymbolLayer popupLayer = new SymbolLayer(POPUP_LAYER_ID, CONTACTS_SOURCE_ID);
        popupLayer.withProperties(
                PropertyFactory.iconImage(String.format("{%s}", CONTACT_ID_FIELD)),
                PropertyFactory.iconAnchor("bottom-left"),
                PropertyFactory.iconOffset(new Float[]{-20f, -10f})
        )
                .withFilter(Expression.eq(Expression.get("show-pop-up-field"), Expression.literal(true)));
        style.addLayer(popupLayer);
    }

    /**
     * Adds empty fill and line sources and layers for the polygon, then replaces the circle
     * manager with one bound to the new style.
     */
    private void createPolygonLayers(@NonNull Style style) {

        FeatureCollection featureCollectionFill = FeatureCollection.fromFeatures(new Feature[]{});
        fillSource = new GeoJsonSource(POLYGON_FILL_SOURCE_ID, featureCollectionFill);
        style.addSource(fillSource);

        FillLayer polygonFillLayer = new FillLayer(POLYGON_FILL_LAYER_ID, POLYGON_FILL_SOURCE_ID);
        style.addLayerBelow(polygonFillLayer, POLYGON_LINE_LAYER_ID);

        FeatureCollection featureCollectionLine = FeatureCollection.fromFeatures(new Feature[]{});
        lineSource = new GeoJsonSource(POLYGON_LINE_SOURCE_ID, featureCollectionLine);
        style.addSource(lineSource);

        LineLayer lineLayer = new LineLayer(POLYGON_LINE_LAYER_ID, POLYGON_LINE_SOURCE_ID);
        style.addLayer(lineLayer);

        // Circle manager for the polygon vertices, with a drag listener
        List<LatLng> vertices = new ArrayList<>();
        // Vertices are read from the old manager before it is destroyed and re-added through
        // addPointToPolygon, which keeps them only while polygon mode is on and no drag is
        // running.
        if (circleManager != null) {
            for (int i = 0; i < circleManager.getAnnotations().size(); i++) {
                vertices.add(circleManager.getAnnotations().valueAt(i).getLatLng());
            }
            circleManager.onDestroy();
        }
        circleManager = new CircleManager(mapViewMapBox, mapboxMap, style);
        circleManager.addDragListener(this);
        for (LatLng vertex : vertices) {
            addPointToPolygon(vertex);
        }
    }

    /**
     * Rebuilds the line and the fill from the current circles, in annotation order. When asked,
     * the contacts inside the ring are passed on to updateAddHockGroupFragmentContacts.
     */
    private void updatePolygon(boolean updateContactsList) {
        if (lineLayerPointList == null || circleManager == null || circleManager.getAnnotations() == null) {
            return;
        }

        lineLayerPointList.clear();
        Annotation annotation;
        Point first = null;

        for (int i = 0; i < circleManager.getAnnotations().size(); i++) {
            annotation = circleManager.getAnnotations().valueAt(i);
            if (annotation instanceof Circle) {
                Circle circle = (Circle) annotation;
                Point pr = Point.fromLngLat(circle.getLatLng().getLongitude(), circle.getLatLng().getLatitude());
                if (first == null) {
                    first = pr;
                }
                lineLayerPointList.add(pr);
            }
        }

        // With three or more circles the first point is appended to close the ring, so circles A,
        // B, C give A, B, C, A; with fewer circles the line stays open.
        if (circleManager.getAnnotations().size() >= 3 && first != null) {
            lineLayerPointList.add(first);
        }

        if (lineSource != null) {
            lineSource.setGeoJson(FeatureCollection.fromFeatures(new Feature[]{Feature.fromGeometry(LineString.fromLngLats(lineLayerPointList))}));
        }

        // The list becomes the single outer ring, and the same list object stays in listOfList for
        // the containment checks that follow.
        listOfList = new ArrayList<>();
        listOfList.add(lineLayerPointList);

        List<Feature> features = new ArrayList<>();
        features.add(Feature.fromGeometry(Polygon.fromLngLats(listOfList)));

        FeatureCollection newPolygon = FeatureCollection.fromFeatures(features);
        if (fillSource != null) {
            fillSource.setGeoJson(newPolygon);
        }

        if (updateContactsList) {
            ArrayList<String> contactsFromPolygon = getContactsIdFromPolygon();
            updateAddHockGroupFragmentContacts(contactsFromPolygon);
        }
    }

    /**
     * Looks up a polygon layer in the current style, or returns null before the style loads or
     * when the layer is absent, so callers skip styling it; getFillLayer works the same way.
     */
    private LineLayer getLineLayer() {
        if (mapboxMap != null && mapboxMap.getStyle() != null) {
            Layer layer = mapboxMap.getStyle().getLayer(POLYGON_LINE_LAYER_ID);
            if (layer instanceof LineLayer) {
                return (LineLayer) layer;
            }
        }
        return null;
    }

    private FillLayer getFillLayer() {
        if (mapboxMap != null && mapboxMap.getStyle() != null) {
            Layer layer = mapboxMap.getStyle().getLayer(POLYGON_FILL_LAYER_ID);
            if (layer instanceof FillLayer) {
                return (FillLayer) layer;
            }
        }
        return null;
    }

    /**
     * The circle manager names its own layer, so the layer is found by that id prefix; the first
     * match is returned.
     */
    private Layer getCircleLayer() {
        if (mapboxMap != null && mapboxMap.getStyle() != null) {
            List<Layer> layers = mapboxMap.getStyle().getLayers();
            for (Layer layer : layers) {
                if (layer.getId() != null && layer.getId().startsWith("mapbox-android-circle-layer")) {
                    return layer;
                }
            }
        }
        return null;
    }

    /**
     * Toggles dragging on every existing vertex; circles created later take their draggable flag
     * from addPointToPolygon.
     */
    private void setCircleLayerDraggableMode(boolean draggable) {
        if (circleManager == null || circleManager.getAnnotations() == null) {
            return;
        }

        for (int i = 0; i < circleManager.getAnnotations().size(); i++) {
            Annotation<?> annotation = circleManager.getAnnotations().valueAt(i);
            if (annotation != null) {
                annotation.setDraggable(draggable);
            }
        }
    }

    /**
     * Adds a vertex circle, draggable only in the edit stage, and redraws the shape.
     */
    private void addPointToPolygon(LatLng location) {
        if (!isPolygonMode || duringDrag) {
            return;
        }

        CircleOptions circleOptions = new CircleOptions();
        circleOptions.withLatLng(location);

        if (polygonMode == PolygonMode.edit) {
            circleOptions.withDraggable(true);
        }

        // Colors become #rrggbb strings once the alpha byte is masked off; 0xFFE53935, for
        // example, gives e53935 and then #e53935.
        String color = String.format("#%s", Integer.toHexString(ContextCompat.getColor(getActivity(), R.color.polygonCircleColor) & 0x00ffffff));
        String borderColor = String.format("#%s", Integer.toHexString(ContextCompat.getColor(getActivity(), R.color.wb_bg_white) & 0x00ffffff));
        circleOptions.withCircleRadius(8f);
        circleOptions.withCircleColor(color);
        circleOptions.withCircleStrokeColor(borderColor);
        circleOptions.withCircleStrokeWidth(3f);

        circleManager.create(circleOptions);

        // The count is taken after the new circle is created, so the third vertex gives false and
        // the fourth gives true: contacts are pushed out from the fourth vertex on.
        updatePolygon(circleManager.getAnnotations().size() > 3);
    }

    private void onPolygonClosed() {
        ArrayList<String> contactsFromPolygon = getContactsIdFromPolygon();
        showCreateAddHockGroupFragment(contactsFromPolygon);
    }

    /**
     * Stores the stage and restyles whichever polygon layers exist now. The none stage is stored
     * without touching any layer.
     */
    private void setPolygonMode(PolygonMode mode) {
        if (mode == null) {
            return;
        }

        polygonMode = mode;
        LineLayer lineLayer = getLineLayer();
        FillLayer fillLayer = getFillLayer();
        Layer circleLayer = getCircleLayer();

        switch (mode) {
            case init:
            case edit:
                if (lineLayer != null) {
                    lineLayer.setProperties(lineColor(getResources().getColor(R.color.presence_away)),
                            lineDasharray(new Float[]{1.2f, 1.2f}),
                            PropertyFactory.lineWidth(3f));
                }
                if (fillLayer != null) {
                    fillLayer.setProperties(PropertyFactory.fillOpacity(0.6f),
                            PropertyFactory.fillColor(getResources().getColor(R.color.presence_away)));
                }
                if (circleLayer != null) {
                    circleLayer.setProperties(PropertyFactory.visibility("visible"));
                }
                // init and edit draw a dashed line and fill in the away-presence color with the
                // vertices visible; only edit makes them draggable.
                setCircleLayerDraggableMode(mode != PolygonMode.init);

                break;
            case readOnly:
                if (lineLayer != null) {
                    lineLayer.setProperties(lineDasharray(new Float[]{}),
                            lineColor(ThemeColorsHelper.getPrimaryColor(getContext())),
                            PropertyFactory.lineWidth(3f));
                }
                if (fillLayer != null) {
                    fillLayer.setProperties(PropertyFactory.fillOpacity(0.6f),
                            PropertyFactory.fillColor(ThemeColorsHelper.getPrimaryColor(getContext())));
                }
                if (circleLayer != null) {
                    circleLayer.setProperties(PropertyFactory.visibility("none"));
                }
                break;
        }
    }

    /**
     * Collects the contact ids of features inside the last ring, skipping features that lack the
     * contact-id property.
     */
    private ArrayList<String> getContactsIdFromPolygon() {
        List<Feature> contactsFromPolygon = getFeaturesFromPolygon();


        ArrayList<String> idList = new ArrayList<>();
        JsonElement contactId;
        for (Feature feature : contactsFromPolygon) {
            contactId = feature.getProperty(CONTACT_ID_FIELD);
            if (contactId != null) {
                idList.add(contactId.getAsString());
            }
        }
        return idList;
    }

    /**
     * Tests the adapter's current feature collection against a polygon built from listOfList.
     */
    private List<Feature> getFeaturesFromPolygon() {
        FeatureCollection contactsFromPolygon = pointsWithinPolygon(
                mapBoxAdapter.getFeaturesCollection(),
                FeatureCollection.fromFeature(Feature.fromGeometry(Polygon.fromLngLats(listOfList))));

        return contactsFromPolygon.features();
    }

    /**
     * Nested loop over polygons and points using TurfJoins.inside. Each geometry is cast to Point
     * or Polygon, so both collections must hold only those types. A point inside several polygons
     * is added once per polygon.
     */
    private FeatureCollection pointsWithinPolygon(FeatureCollection points, FeatureCollection polygons) {
        List<Feature> pointsWithinPolygon = new ArrayList<>();
        for (int j = 0; j < polygons.features().size(); j++) {
            for (int i = 0; i < points.features().size(); i++) {
                if (TurfJoins.inside((Point) points.features().get(i).geometry(),
                        (Polygon) polygons.features().get(j).geometry())) {
                    pointsWithinPolygon.add(points.features().get(i));
                }
            }

        }
        return FeatureCollection.fromFeatures(pointsWithinPolygon);
    }

    /**
     * Removes every vertex, redraws the now empty line and fill without reporting contacts, then
     * removes the group fragment.
     */
    private void deletePolygon() {
        if (circleManager == null) {
            return;
        }

        circleManager.deleteAll();

        updatePolygon(false);
        removeAddHockGroupFragment();
    }

    /**
     * Adds the hidden dropped-marker layer only if it is absent, because the style does not accept
     * a second layer with the same id.
     */
    private void initDroppedMarker(Style style) {
        if (style == null) {
            return;
        }

        Layer droppedLayer = style.getLayer(DROPPED_MARKER_LAYER_ID);
        if (droppedLayer == null) {
            style.addLayer(new SymbolLayer(DROPPED_MARKER_LAYER_ID, DROPPED_MARKER_SOURCE_ID)
                    .withProperties(iconImage(DROPPED_ICON_ID), PropertyFactory.visibility("none"), iconAllowOverlap(true), iconIgnorePlacement(true)));
        }
    }

    private void removeDroppedMarker(Style style) {
        if (style == null) {
            return;
        }

        style.removeLayer(DROPPED_MARKER_LAYER_ID);
    }

    /**
     * Recreates the marker layer if it is missing, moves the dropped source to the point and makes
     * the layer visible.
     */
    private void showDroppedLocation(Style style, Point point) {
        if (point == null || style == null) {
            return;
        }

        if (style.getLayer(DROPPED_MARKER_LAYER_ID) == null) {
            initDroppedMarkerLayer(style);
        }

        if (style.getLayer(DROPPED_MARKER_LAYER_ID) != null) {
            GeoJsonSource pickLocationSource = (GeoJsonSource) style.getSourceAs(DROPPED_MARKER_SOURCE_ID);
            if (pickLocationSource != null) {
                pickLocationSource.setGeoJson(point);
            }
            Layer dropLayer = style.getLayer(DROPPED_MARKER_LAYER_ID);
            if (dropLayer != null) {
                dropLayer.setProperties(PropertyFactory.visibility("visible"));
            }
        }

        // Hands latitude first, then longitude, to the other showDroppedLocation overload.
        showDroppedLocation(point.latitude(), point.longitude());
    }

    /**
     * The point is stored before drawing, so a style reload can draw it again.
     */
    private void droppedLocation(double longitude, double latitude) {
        droppedPoint = Point.fromLngLat(longitude, latitude);
        showDroppedLocation(mapboxMap.getStyle(), droppedPoint);
    }

    private void polygonClick() {
        if (listener != null) {
            listener.onPolygonClick();
        }
    }

    /**
     * With a place, enters picking mode, drops the marker there and jumps the camera to it at zoom
     * 18; with null, clears the dropped point, the hovering view and the marker layer.
     */
    @Override
    public void showMarkerOnLocation(Place place) {
        if (mapboxMap == null || mapViewMapBox == null || mapboxMap.getStyle() == null) {
            return;
        }

        if (place != null) {
            isLocationPickingMode = true;

            droppedLocation(place.getLat().getLongitude(), place.getLat().getLatitude());
            LatLng latLng = new LatLng(place.getLat().getLatitude(), place.getLat().getLongitude());

            mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(FOCUS_CONTACT_ZOOM)
                    .build()));
        } else {
            droppedPoint = null;
            if (locationPickingHoveringMarker != null) {
                mapViewMapBox.removeView(locationPickingHoveringMarker);
            }

            removeDroppedMarker(mapboxMap.getStyle());
        }
    }

    /**
     * Vector follows the dark display setting, Satellite has its own style, and any other type
     * falls back to the light style.
     */
    private String getStyleAddress(MapStyleType mapStyleType) {
        switch (mapStyleType) {
            case Vector:
                return displayAppManager.isDarkModeDisplay() ? getResources().getString(R.string.gradle_mapbox_dark_style_url) : getResources().getString(R.string.gradle_mapbox_light_style_url);
            case Satellite:
                return getResources().getString(R.string.gradle_mapbox_satellite_style_url);
            default:
                return getResources().getString(R.string.gradle_mapbox_light_style_url);
        }
    }

    /**
     * Unlike initDroppedMarker, this adds the layer without checking, so it must only run on a
     * style that lacks the layer, as after a style change or when showDroppedLocation finds it
     * missing.
     */
    private void initDroppedMarkerLayer(@NonNull Style style) {
        SymbolLayer locationPickingLayer = new SymbolLayer(DROPPED_MARKER_LAYER_ID, DROPPED_MARKER_SOURCE_ID);
        locationPickingLayer.withProperties(iconImage(DROPPED_ICON_ID), PropertyFactory.visibility("none"), iconAllowOverlap(true), iconIgnorePlacement(true));
        style.addLayer(locationPickingLayer);
    }

    /**
     * Every path returns false, leaving the click unconsumed. Taps during a vertex drag are
     * ignored.
     */
    @Override
    public boolean onMapClick(@NonNull LatLng point) {

        if (duringDrag) {
            return false;
        }

        final PointF pixel = mapboxMap.getProjection().toScreenLocation(point);

        // Polygon taps, in order: a tap on a vertex when there are at least three vertices closes
        // the polygon if it is still in init; a tap on the fill toggles between readOnly and edit
        // and notifies the listener; any other tap in init or edit adds a vertex.
        if (isPolygonMode) {
            List<Feature> pointOverFeatures = mapboxMap.queryRenderedFeatures(pixel, getCircleLayer().getId());
            if (!pointOverFeatures.isEmpty() && circleManager.getAnnotations().size() > 2) {
                if (polygonMode == PolygonMode.init) {
                    setPolygonMode(PolygonMode.readOnly);
                    onPolygonClosed();
                }
                return false;
            }

            pointOverFeatures = mapboxMap.queryRenderedFeatures(pixel, POLYGON_FILL_LAYER_ID);
            if (!pointOverFeatures.isEmpty()) {

                if (polygonMode == PolygonMode.readOnly) {
                    setPolygonMode(PolygonMode.edit);
                } else if (polygonMode == PolygonMode.edit) {
                    setPolygonMode(PolygonMode.readOnly);
                }

                polygonClick();
                return false;
            }

            if (polygonMode == PolygonMode.edit || polygonMode == PolygonMode.init) {
                addPointToPolygon(point);
            }
        } else {
            // A contact under the tap is selected by its id. Otherwise the cluster bands are
            // checked in order, and the first hit selects the contacts the adapter extracts from
            // that cluster feature. An empty tap clears the selection and reports a plain map
            // click.
            List<Feature> pointOverFeatures = mapboxMap.queryRenderedFeatures(pixel, CONTACTS_LAYER_ID);
            if (pointOverFeatures.isEmpty()) {

                // Three matches the number of cluster icon layers created in createClusterLayer.
                for (int i = 0; i < 3; i++) {
                    pointOverFeatures = mapboxMap.queryRenderedFeatures(pixel, CLUSTER_LAYER_ID + i);
                    if (!pointOverFeatures.isEmpty()) {
                        break;
                    }
                }

                if (!pointOverFeatures.isEmpty()) {
                    onSelectedMapCluster(getContactsFromFeature(pointOverFeatures.get(0)));
                    return false;
                }

                onSelectedMapContact(null);
                mapClick();

                return false;
            }

            Feature feature = pointOverFeatures.get(0);
            if (feature != null) {
                onSelectedMapContact(feature.getStringProperty(CONTACT_ID_FIELD));
            }

            return false;
        }

        return false;
    }


    @Override
    public void onMove(@NonNull MoveGestureDetector detector) {

    }

    /**
     * Any pan shows the center button, since the camera leaves the user's position.
     */
    @Override
    public void onMoveBegin(@NonNull MoveGestureDetector detector) {
        showCenterButton();
    }

    @Override
    public void onMoveEnd(@NonNull MoveGestureDetector detector) {

    }

    /**
     * Only plain TRACKING counts as center mode; the GPS tracking used by Driving, and no tracking
     * at all, both clear it.
     */
    @Override
    public void onCameraTrackingChanged(int currentMode) {
        if (currentMode == CameraMode.TRACKING) {
            mapManager.setCenterMode(true);
            hideCenterButton();
        } else {
            mapManager.setCenterMode(false);
        }
    }

    @Override
    public void onCameraTrackingDismissed() {

    }

    /**
     * Raising the flag stops the tap that ends a drag from also adding a vertex.
     */
    @Override
    public void onAnnotationDragStarted(Circle annotation) {
        duringDrag = true;
    }

    @Override
    public void onAnnotationDrag(Circle annotation) {
        if (isPolygonMode) {
            updatePolygon(false);
        }
    }

    /**
     * The flag is lowered only while polygon mode is on; this final update also pushes the
     * contacts inside the moved ring.
     */
    @Override
    public void onAnnotationDragFinished(Circle annotation) {
        if (isPolygonMode) {
            updatePolygon(true);
            duringDrag = false;
        }
    }

    @Override
    public void updateSelfLocation(Location location) {

    }

    /**
     * Pointer hover over contacts. When the pointer rests on one contact for 1.5 seconds, a pop-up
     * is requested through the adapter; moving to another contact or off every contact cancels the
     * pending request and hides any shown pop-up. overContactId tracks the contact under the
     * pointer and popUpVisible whether its pop-up is showing.
     */
    public class FeatureOverMotionListener implements View.OnGenericMotionListener {

        private String overContactId = null;
        private boolean popUpVisible = false;
        private Handler handler = new Handler();
        /**
         * Runs on the handler after the delay. Only contacts that are User instances with presence
         * data get a pop-up, and its data is built from that presence.
         */
        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!(addressBookManager.getContact(overContactId) instanceof User)) {
                    return;
                }

                if (((User) addressBookManager.getContact(overContactId)).getPelbeRenPresence() == null) {
                    return;
                }

                popUpVisible = true;

                if (addressBookManager.getContact(overContactId) instanceof User) {
                    MapContactExtendData contactExtendData = null;

                    PelbeRenPresence presence = ((User) addressBookManager.getContact(overContactId)).getPelbeRenPresence();
                    if (presence != null) {
                        contactExtendData = new MapContactExtendData(getContext(), overContactId, presence);
                    }

                    mapBoxAdapter.setShowPopUpField(overContactId, true, contactExtendData);
                }

            }
        };

        @Override
        public boolean onGenericMotion(View v, MotionEvent event) {
            // Motion before the map is ready is not consumed.
            if (mapboxMap == null) {
                return false;
            }

            // Hit-tests the contact layer at the event's focal point; cluster layers are not
            // checked, so hovering a cluster counts as hovering nothing.
            PointF screenCoord = Utils.determineFocalPoint(event);

            List<Feature> overFeatures = mapboxMap.queryRenderedFeatures(screenCoord, CONTACTS_LAYER_ID);
            if (!overFeatures.isEmpty()) {
                Feature feature = overFeatures.get(0);
                if (feature != null) {
                    final String contactId = feature.getStringProperty(CONTACT_ID_FIELD);

                    // Work happens only when the contact under the pointer changes, so continued
                    // motion over one contact keeps the same pending timer.
                    if (!TextUtils.equals(contactId, overContactId)) {

                        if (handler != null) {
                            handler.removeCallbacks(runnable);

                            if (popUpVisible && !TextUtils.isEmpty(overContactId)) {
                                mapBoxAdapter.setShowPopUpField(overContactId, false, null);
                                popUpVisible = false;
                            }

                            if (!TextUtils.isEmpty(contactId)) {
                                // The delay is in milliseconds; an empty contact id schedules
                                // nothing.
                                handler.postDelayed(runnable, 1500);
                            }
                        }
                    }

                    overContactId = contactId;
                    // Motion over a contact is consumed; motion anywhere else returns false.
                    return true;
                }
            }

            // The pointer has left every contact: cancel the pending pop-up, hide a shown one and
            // forget the contact.
            if (!TextUtils.isEmpty(overContactId)) {
                handler.removeCallbacks(runnable);

                if (popUpVisible) {
                    mapBoxAdapter.setShowPopUpField(overContactId, false, null);
                    popUpVisible = false;
                }

                overContactId = null;
            }

            return false;
        }
    }


}
