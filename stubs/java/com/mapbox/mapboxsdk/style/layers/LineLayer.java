// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk, not served): a layer that
// draws the lines and polygon outlines of its source.
package com.mapbox.mapboxsdk.style.layers;

public class LineLayer extends Layer {

    public LineLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }
}
