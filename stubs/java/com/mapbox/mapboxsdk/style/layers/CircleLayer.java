// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk, not served): a layer that
// draws a circle at each point of its source (the annotation plugin's vertex layer).
package com.mapbox.mapboxsdk.style.layers;

public class CircleLayer extends Layer {

    public CircleLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }

    public CircleLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }
}
