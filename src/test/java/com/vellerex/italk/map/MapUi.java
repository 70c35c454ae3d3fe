package com.vellerex.italk.map;

import android.app.Activity;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.gui.views.widgets.GlancePanel;
import com.vellerex.italk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The map as the user sees and touches it (the contacts tests draw a group on it too). */
public final class MapUi {

    static final String ALICE_IMEI = "356938035643801";

    private MapUi() {
    }

    /** The organization's colour is stored from an earlier sign-in, as on a device in use. */
    static void organizationColourKnown(AppRun run) {
        run.app.getSharedPreferences(run.app.getString(com.vellerex.italk.R.string.DisplayAppSharedPreferencesFileKey), android.content.Context.MODE_PRIVATE)
                .edit().putString(run.app.getString(com.vellerex.italk.R.string.key_pref_primary_color), "#1565C0").commit();
    }

    /** This device's GPS reports a fix here. */
    public static void deviceAt(AppRun run, double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager locations = (LocationManager) run.app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix);
    }

    /** What the REST stand-in serves from now on (its log keeps earlier runs). */
    static java.util.function.Supplier<String> restLogFromNow() {
        int mark = restLog().length();
        return () -> restLog().substring(mark);
    }

    private static String restLog() {
        try {
            return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/run/rest.log")),
                    java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The shown view with the id (hidden screens may hold one too), or null. */
    @SuppressWarnings("unchecked")
    static <T extends View> T shown(Activity activity, int id) {
        return (T) shown(activity.getWindow().getDecorView(), id);
    }

    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown text view whose text contains the given text, or null. */
    static android.widget.TextView text(View view, String text) {
        if (view instanceof android.widget.TextView && view.isShown()
                && ((android.widget.TextView) view).getText().toString().contains(text)) {
            return (android.widget.TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.TextView found = text(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row (the nearest clickable view) that shows the text. */
    static void clickText(AppRun run, Activity activity, String text) {
        View view = text(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("not shown: " + text + " in " + AppRun.describe(activity));
        }
        clickRow(run, view);
    }

    /** A finger taps the middle of the view that shows the text. */
    static void touchText(AppRun run, Activity activity, String text) {
        View view = text(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("not shown: " + text + " in " + AppRun.describe(activity));
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tapWindow(run, activity, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** Taps the nearest clickable view holding this one. */
    static void clickRow(AppRun run, View view) {
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        run.settle(500);
    }

    static MapView mapView(View view) {
        if (view instanceof MapView) {
            return (MapView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MapView found = mapView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static MapboxMap map(AppRun run, Activity activity) {
        MapboxMap[] map = new MapboxMap[1];
        mapView(activity.getWindow().getDecorView()).getMapAsync(m -> map[0] = m);
        waitUntil(run, 5000, () -> map[0] != null && map[0].getStyle() != null);
        return map[0];
    }

    /** Folds the side panel by its handle, as the user does to see the whole map. */
    public static void foldPanel(AppRun run, Activity activity) {
        GlancePanel panel = activity.findViewById(R.id.glancePanel);
        if (panel.getState() == GlancePanel.PanelStates.expand) {
            panel.findViewById(R.id.simpleSlidingPanelHandle).performClick();
            waitUntil(run, 2000, () -> panel.getState() == GlancePanel.PanelStates.collapse);
        }
    }

    static boolean waitUntil(AppRun run, long millis, BooleanSupplier condition) {
        for (long waited = 0; waited < millis; waited += 100) {
            if (condition.getAsBoolean()) {
                return true;
            }
            run.settle(100);
        }
        return condition.getAsBoolean();
    }

    /** The features drawn at the place, by the named layers. */
    static List<Feature> at(MapboxMap map, LatLng place, String... layers) {
        return map.queryRenderedFeatures(map.getProjection().toScreenLocation(place), layers);
    }

    /** The contact ids of the markers drawn at the place. */
    static List<String> markersAt(MapboxMap map, LatLng place) {
        List<String> ids = new ArrayList<>();
        for (Feature feature : at(map, place, "contacts_layer")) {
            ids.add(feature.getStringProperty("contact-id-field"));
        }
        return ids;
    }

    /** The contact ids of the markers on the map, as it draws them zoomed in past clustering. */
    static List<String> drawn(MapboxMap map) {
        List<String> ids = new ArrayList<>();
        com.mapbox.mapboxsdk.style.sources.GeoJsonSource source = map.getStyle().getSourceAs("contacts_source");
        for (Feature feature : source.featuresAtZoom(21)) {
            if (feature.hasProperty("contact-id-field")) {
                ids.add(feature.getStringProperty("contact-id-field"));
            }
        }
        return ids;
    }

    /** A finger taps the screen where the place is drawn on the map. */
    public static void tap(AppRun run, Activity activity, MapboxMap map, LatLng place) {
        PointF pixel = map.getProjection().toScreenLocation(place);
        int[] origin = new int[2];
        mapView(activity.getWindow().getDecorView()).getLocationInWindow(origin);
        tapWindow(run, activity, origin[0] + pixel.x, origin[1] + pixel.y);
    }

    /** A finger drags across the screen, in window pixels. */
    static void drag(AppRun run, Activity activity, float x, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int step = 1; step <= 10; step++) {
            run.settle(20);
            activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x, fromY + (toY - fromY) * step / 10, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, toY, 0));
        run.settle(400);
    }

    static void tapWindow(AppRun run, Activity activity, float x, float y) {
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        run.settle(50);
        activity.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        run.settle(400);
    }
}
