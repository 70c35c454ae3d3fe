// Stand-in for the Mapbox annotation plugin (com.mapbox.mapboxsdk.plugins.annotation, not served):
// what a circle annotation is created with. Radius and stroke width are in dp, colors are
// "#rrggbb" strings.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.google.gson.JsonObject;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Only the position, the draggable flag, the radius, the two colors and the stroke width can be
 * set in this stub; the plugin's CircleOptions also takes opacity, blur, stroke opacity and custom
 * data.
 */
public class CircleOptions {

    private Point geometry;
    private boolean draggable;
    private Float circleRadius;
    private String circleColor;
    private String circleStrokeColor;
    private Float circleStrokeWidth;

    public CircleOptions withLatLng(LatLng latLng) {
        geometry = Point.fromLngLat(latLng.getLongitude(), latLng.getLatitude());
        return this;
    }

    public CircleOptions withDraggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public CircleOptions withCircleRadius(Float circleRadius) {
        this.circleRadius = circleRadius;
        return this;
    }

    public CircleOptions withCircleColor(String circleColor) {
        this.circleColor = circleColor;
        return this;
    }

    public CircleOptions withCircleStrokeColor(String circleStrokeColor) {
        this.circleStrokeColor = circleStrokeColor;
        return this;
    }

    public CircleOptions withCircleStrokeWidth(Float circleStrokeWidth) {
        this.circleStrokeWidth = circleStrokeWidth;
        return this;
    }

    Circle build(long id) {
        if (geometry == null) {
            throw new RuntimeException("geometry field is required");
        }
        JsonObject properties = new JsonObject();
        if (circleRadius != null) {
            properties.addProperty(CircleManager.CIRCLE_RADIUS, circleRadius);
        }
        if (circleColor != null) {
            properties.addProperty(CircleManager.CIRCLE_COLOR, circleColor);
        }
        if (circleStrokeColor != null) {
            properties.addProperty(CircleManager.CIRCLE_STROKE_COLOR, circleStrokeColor);
        }
        if (circleStrokeWidth != null) {
            properties.addProperty(CircleManager.CIRCLE_STROKE_WIDTH, circleStrokeWidth);
        }
        return new Circle(id, properties, geometry, draggable);
    }
}
