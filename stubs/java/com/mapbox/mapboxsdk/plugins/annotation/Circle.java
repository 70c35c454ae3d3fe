// Stand-in for the Mapbox annotation plugin (com.mapbox.mapboxsdk.plugins.annotation, not served):
// a circle annotation at a point.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.google.gson.JsonObject;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Circle extends Annotation<Point> {

    Circle(long id, JsonObject properties, Point geometry, boolean draggable) {
        super(id, properties, geometry, draggable);
    }

    public LatLng getLatLng() {
        return new LatLng(getGeometry().latitude(), getGeometry().longitude());
    }
}
