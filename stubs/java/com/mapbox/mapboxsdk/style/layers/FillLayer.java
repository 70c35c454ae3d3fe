// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk, not served): a layer that
// draws the polygons of its source, filled.
package com.mapbox.mapboxsdk.style.layers;

public class FillLayer extends Layer {

    public FillLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }
}
