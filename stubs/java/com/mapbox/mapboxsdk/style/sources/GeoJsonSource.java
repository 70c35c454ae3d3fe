// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk, not served): a source that
// keeps the GeoJSON features it is given (real com.mapbox.geojson objects). When its options ask
// for clustering it groups nearby points per zoom level, in the way the native renderer does:
// each cluster is a Point feature with "cluster": true, "cluster_id", "point_count",
// "point_count_abbreviated" and the configured cluster properties.
package com.mapbox.mapboxsdk.style.sources;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps a copy of the given features and, when clustering is on and the zoom is at most the
 * cluster max zoom, builds each floored zoom level's clusters once, caching them until new GeoJSON
 * arrives. Clustering is greedy in input order: each unclaimed point claims every later point
 * within the radius of itself (not of the growing group), and the cluster sits at the members'
 * mean Web Mercator position; non-point features pass through unchanged. Cluster ids keep counting
 * across setGeoJson, so a stale cluster gives no children, and each getClusterChildren call
 * reclusters at zoom plus one, minting fresh ids. At zoom 0 with radius 50 the reach is 50/512 of
 * the world width; 1234 points abbreviate to 1.2k.
 */
public class GeoJsonSource extends Source {

    private static class ClusterEntry {
        final int zoom;
        final List<Feature> leaves;

        ClusterEntry(int zoom, List<Feature> leaves) {
            this.zoom = zoom;
            this.leaves = leaves;
        }
    }

    private final GeoJsonOptions options;
    private List<Feature> features = new ArrayList<>();
    private final Map<Integer, List<Feature>> featuresByZoom = new HashMap<>();
    private final Map<Long, ClusterEntry> clusters = new HashMap<>();
    private long nextClusterId = 0;

    public GeoJsonSource(String id) {
        this(id, null, null);
    }

    public GeoJsonSource(String id, FeatureCollection features) {
        this(id, features, null);
    }

    public GeoJsonSource(String id, FeatureCollection features, GeoJsonOptions options) {
        super(id);
        this.options = options;
        setFeatures(features);
    }

    public void setGeoJson(FeatureCollection featureCollection) {
        setFeatures(featureCollection);
        changed();
    }

    public void setGeoJson(Geometry geometry) {
        setGeoJson(FeatureCollection.fromFeature(Feature.fromGeometry(geometry)));
    }

    private synchronized void setFeatures(FeatureCollection featureCollection) {
        List<Feature> list = featureCollection == null ? null : featureCollection.features();
        features = list == null ? new ArrayList<>() : new ArrayList<>(list);
        featuresByZoom.clear();
        clusters.clear();
    }

    /**
     * The features one zoom level deeper that make up the cluster: smaller clusters or single
     * points. Empty for a feature that is not a current cluster of this source.
     */
    public synchronized FeatureCollection getClusterChildren(Feature cluster) {
        ClusterEntry entry = null;
        if (cluster != null && cluster.hasProperty("cluster_id")) {
            entry = clusters.get(cluster.getNumberProperty("cluster_id").longValue());
        }
        if (entry == null) {
            return FeatureCollection.fromFeatures(new ArrayList<>());
        }
        return FeatureCollection.fromFeatures(cluster(entry.leaves, entry.zoom + 1));
    }

    /**
     * Stand-in wiring (the renderer's part): the features drawn at this zoom, clusters in place of
     * the points they group.
     */
    public synchronized List<Feature> featuresAtZoom(double zoom) {
        int level = (int) Math.floor(Math.max(0, zoom));
        List<Feature> atZoom = featuresByZoom.get(level);
        if (atZoom == null) {
            atZoom = Collections.unmodifiableList(cluster(features, level));
            featuresByZoom.put(level, atZoom);
        }
        return atZoom;
    }

    private List<Feature> cluster(List<Feature> input, int zoom) {
        if (options == null || !options.cluster || zoom > options.clusterMaxZoom) {
            return new ArrayList<>(input);
        }
        // Positions in world units (0..1) of Web Mercator; the radius is in pixels of a 512-pixel
        // tile at this zoom.
        double radius = options.clusterRadius / (512.0 * Math.pow(2, zoom));
        int count = input.size();
        double[][] positions = new double[count][];
        for (int i = 0; i < count; i++) {
            Feature feature = input.get(i);
            if (feature != null && feature.geometry() instanceof Point) {
                Point point = (Point) feature.geometry();
                positions[i] = new double[]{worldX(point.longitude()), worldY(point.latitude())};
            }
        }
        boolean[] used = new boolean[count];
        List<Feature> result = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            if (used[i]) {
                continue;
            }
            used[i] = true;
            if (positions[i] == null) {
                result.add(input.get(i));
                continue;
            }
            List<Feature> members = new ArrayList<>();
            members.add(input.get(i));
            double sumX = positions[i][0];
            double sumY = positions[i][1];
            for (int j = i + 1; j < count; j++) {
                if (!used[j] && positions[j] != null
                        && Math.hypot(positions[j][0] - positions[i][0], positions[j][1] - positions[i][1]) <= radius) {
                    used[j] = true;
                    members.add(input.get(j));
                    sumX += positions[j][0];
                    sumY += positions[j][1];
                }
            }
            if (members.size() == 1) {
                result.add(input.get(i));
            } else {
                result.add(makeCluster(members, zoom, sumX / members.size(), sumY / members.size()));
            }
        }
        return result;
    }

    private Feature makeCluster(List<Feature> members, int zoom, double x, double y) {
        long clusterId = nextClusterId++;
        clusters.put(clusterId, new ClusterEntry(zoom, members));
        int pointCount = members.size();
        JsonObject properties = new JsonObject();
        properties.addProperty("cluster", true);
        properties.addProperty("cluster_id", clusterId);
        properties.addProperty("point_count", pointCount);
        properties.addProperty("point_count_abbreviated", pointCount >= 10000 ? Math.round(pointCount / 1000.0) + "k"
                : pointCount >= 1000 ? (Math.round(pointCount / 100.0) / 10.0) + "k" : Integer.toString(pointCount));
        for (Map.Entry<String, Expression[]> clusterProperty : options.clusterProperties.entrySet()) {
            Expression reduce = clusterProperty.getValue()[0];
            Expression map = clusterProperty.getValue()[1];
            Object value = null;
            boolean first = true;
            for (Feature member : members) {
                Object mapped = map.evaluate(member.properties(), null);
                if (first) {
                    value = mapped;
                    first = false;
                } else {
                    JsonObject current = new JsonObject();
                    current.add(clusterProperty.getKey(), toJson(mapped));
                    value = reduce.evaluate(current, value);
                }
            }
            properties.add(clusterProperty.getKey(), toJson(value));
        }
        double longitude = x * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return Feature.fromGeometry(Point.fromLngLat(longitude, latitude), properties);
    }

    private static JsonElement toJson(Object value) {
        if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        }
        if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        }
        if (value instanceof String) {
            return new JsonPrimitive((String) value);
        }
        return JsonNull.INSTANCE;
    }

    private static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
