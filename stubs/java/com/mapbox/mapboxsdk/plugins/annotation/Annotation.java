// Stand-in for the Mapbox annotation plugin (com.mapbox.mapboxsdk.plugins.annotation, not served):
// a map annotation, one feature of its manager's source, with an id and a draggable flag.
package com.mapbox.mapboxsdk.plugins.annotation;

import com.google.gson.JsonObject;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Geometry;

public abstract class Annotation<T extends Geometry> {

    static final String ID_KEY = "id";

    private final long id;
    private final JsonObject properties;
    private T geometry;
    private boolean draggable;

    Annotation(long id, JsonObject properties, T geometry, boolean draggable) {
        this.id = id;
        this.properties = properties;
        this.geometry = geometry;
        this.draggable = draggable;
        properties.addProperty(ID_KEY, id);
    }

    public long getId() {
        return id;
    }

    public T getGeometry() {
        return geometry;
    }

    void setGeometry(T geometry) {
        this.geometry = geometry;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    Feature toFeature() {
        return Feature.fromGeometry(geometry, properties);
    }
}
