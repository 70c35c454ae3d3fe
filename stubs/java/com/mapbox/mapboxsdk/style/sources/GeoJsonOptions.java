// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk, not served): options of a
// GeoJSON source. With clustering on, points closer than the cluster radius (pixels) are drawn as
// one cluster feature up to the cluster max zoom; a cluster property is built by mapping each
// member with its map expression and folding the results with its reduce expression.
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.LinkedHashMap;
import java.util.Map;

public class GeoJsonOptions {

    boolean cluster = false;
    int clusterMaxZoom = 14;
    int clusterRadius = 50;
    final Map<String, Expression[]> clusterProperties = new LinkedHashMap<>();

    public GeoJsonOptions withCluster(boolean cluster) {
        this.cluster = cluster;
        return this;
    }

    public GeoJsonOptions withClusterMaxZoom(int clusterMaxZoom) {
        this.clusterMaxZoom = clusterMaxZoom;
        return this;
    }

    public GeoJsonOptions withClusterRadius(int clusterRadius) {
        this.clusterRadius = clusterRadius;
        return this;
    }

    public GeoJsonOptions withClusterProperty(String propertyName, Expression operatorExpr, Expression mapExpr) {
        clusterProperties.put(propertyName, new Expression[]{operatorExpr, mapExpr});
        return this;
    }
}
