// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk, not served): converts between
// LatLng and MapView pixels with a plain Web Mercator projection from the camera: 512-pixel tiles
// (times the display density) at zoom 0, the camera target at the view's center, turned by the
// bearing. Tilt is not drawn.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {

    static final double MAX_LATITUDE = 85.051128779806;

    private final MapboxMap mapboxMap;
    private final MapView mapView;

    Projection(MapboxMap mapboxMap, MapView mapView) {
        this.mapboxMap = mapboxMap;
        this.mapView = mapView;
    }

    public PointF toScreenLocation(LatLng location) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double worldSize = worldSize(camera.zoom);
        double dx = (worldX(location.getLongitude()) - worldX(camera.target.getLongitude())) * worldSize;
        double dy = (worldY(location.getLatitude()) - worldY(camera.target.getLatitude())) * worldSize;
        if (dx > worldSize / 2) {
            dx -= worldSize;
        } else if (dx < -worldSize / 2) {
            dx += worldSize;
        }
        // Only the bearing turns the offset and camera.tilt is never read, while the SDK projects
        // through the native map with pitch included, so on a tilted camera these pixels and
        // LatLngs differ from the SDK's.
        double angle = Math.toRadians(-camera.bearing);
        double x = dx * Math.cos(angle) - dy * Math.sin(angle);
        double y = dx * Math.sin(angle) + dy * Math.cos(angle);
        return new PointF((float) (mapView.getWidth() / 2.0 + x), (float) (mapView.getHeight() / 2.0 + y));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double worldSize = worldSize(camera.zoom);
        double x = point.x - mapView.getWidth() / 2.0;
        double y = point.y - mapView.getHeight() / 2.0;
        double angle = Math.toRadians(camera.bearing);
        double dx = x * Math.cos(angle) - y * Math.sin(angle);
        double dy = x * Math.sin(angle) + y * Math.cos(angle);
        double wx = worldX(camera.target.getLongitude()) + dx / worldSize;
        double wy = worldY(camera.target.getLatitude()) + dy / worldSize;
        return new LatLng(latitude(wy), wrapLongitude(wx * 360.0 - 180.0));
    }

    double worldSize(double zoom) {
        return 512.0 * Math.pow(2, zoom) * mapView.getResources().getDisplayMetrics().density;
    }

    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }

    static double wrapLongitude(double longitude) {
        double wrapped = ((longitude + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        return wrapped == -180.0 && longitude > 0 ? 180.0 : wrapped;
    }
}
