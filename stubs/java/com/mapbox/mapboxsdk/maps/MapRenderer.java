// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk, not served): the part of the
// native renderer the stand-in needs, done with the Android canvas. It places every feature of the
// visible layers (fill polygons, line outlines, circles, symbol icons and text) in view pixels
// through the Projection, and uses the same placement to draw, to answer queryRenderedFeatures and
// to find the icon images symbol layers ask for.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.MultiLineString;
import com.mapbox.geojson.MultiPolygon;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.FillLayer;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class MapRenderer {

    private static final Pattern TOKEN = Pattern.compile("\\{([^}]+)\\}");

    private final MapboxMap mapboxMap;
    private final MapView mapView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    MapRenderer(MapboxMap mapboxMap, MapView mapView) {
        this.mapboxMap = mapboxMap;
        this.mapView = mapView;
    }

    private float density() {
        return mapView.getResources().getDisplayMetrics().density;
    }

    // ---- features of a layer ----

    private static boolean isVisible(Layer layer) {
        // Only the visibility property hides a layer here. The SDK also hides a layer outside its
        // minzoom and maxzoom range.
        return !"none".equals(layer.getPropertyValue("visibility"));
    }

    private List<Feature> layerFeatures(Style style, Layer layer) {
        Source source = style.getSource(layer.getSourceId());
        // Only GeoJSON sources give features here. Layers on vector, raster or other sources draw
        // nothing and are never hit by queries, while the SDK renders them.
        if (!(source instanceof GeoJsonSource)) {
            return Collections.emptyList();
        }
        List<Feature> features = ((GeoJsonSource) source).featuresAtZoom(mapboxMap.getCameraPosition().zoom);
        Expression filter = layer.getFilter();
        if (filter == null) {
            return features;
        }
        List<Feature> accepted = new ArrayList<>();
        for (Feature feature : features) {
            if (Boolean.TRUE.equals(filter.evaluate(feature.properties(), null))) {
                accepted.add(feature);
            }
        }
        return accepted;
    }

    private static Object value(Layer layer, String property, Feature feature) {
        Object value = layer.getPropertyValue(property);
        if (value instanceof Expression) {
            return ((Expression) value).evaluate(feature.properties(), null);
        }
        return value;
    }

    /**
     * A string property in which {name} stands for the feature's property of that name.
     */
    private static String text(Layer layer, String property, Feature feature) {
        Object value = value(layer, property, feature);
        if (value == null) {
            return "";
        }
        String string = value instanceof Double && (Double) value == Math.rint((Double) value)
                ? Long.toString(((Double) value).longValue()) : value.toString();
        if (layer.getPropertyValue(property) instanceof Expression) {
            return string;
        }
        Matcher matcher = TOKEN.matcher(string);
        StringBuffer result = new StringBuffer();
        JsonObject properties = feature.properties();
        while (matcher.find()) {
            JsonElement element = properties == null ? null : properties.get(matcher.group(1));
            String replacement = element == null || element.isJsonNull() ? ""
                    : element.isJsonPrimitive() ? element.getAsString() : element.toString();
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static float number(Object value, float fallback) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value instanceof String) {
            try {
                return Float.parseFloat((String) value);
            } catch (NumberFormatException ignored) {
                return fallback;
            }
        }
        return fallback;
    }

    private static int color(Object value, int fallback) {
        if (value instanceof Integer) {
            return (Integer) value;
        }
        if (value instanceof String) {
            try {
                return Color.parseColor((String) value);
            } catch (IllegalArgumentException ignored) {
                return fallback;
            }
        }
        return fallback;
    }

    private static float[] offset(Object value) {
        if (value instanceof Float[] && ((Float[]) value).length == 2) {
            return new float[]{((Float[]) value)[0], ((Float[]) value)[1]};
        }
        return new float[]{0, 0};
    }

    private PointF screen(Point point) {
        return mapboxMap.getProjection().toScreenLocation(new LatLng(point.latitude(), point.longitude()));
    }

    private List<List<PointF>> screenLines(Geometry geometry) {
        List<List<Point>> lines = new ArrayList<>();
        if (geometry instanceof LineString) {
            lines.add(((LineString) geometry).coordinates());
        } else if (geometry instanceof MultiLineString) {
            lines.addAll(((MultiLineString) geometry).coordinates());
        } else if (geometry instanceof Polygon) {
            lines.addAll(((Polygon) geometry).coordinates());
        } else if (geometry instanceof MultiPolygon) {
            for (List<List<Point>> polygon : ((MultiPolygon) geometry).coordinates()) {
                lines.addAll(polygon);
            }
        }
        List<List<PointF>> result = new ArrayList<>();
        for (List<Point> line : lines) {
            List<PointF> screenLine = new ArrayList<>();
            for (Point point : line) {
                screenLine.add(screen(point));
            }
            result.add(screenLine);
        }
        return result;
    }

    private List<List<List<PointF>>> screenPolygons(Geometry geometry) {
        List<List<List<PointF>>> result = new ArrayList<>();
        if (geometry instanceof Polygon) {
            result.add(screenLines(geometry));
        } else if (geometry instanceof MultiPolygon) {
            for (List<List<Point>> polygon : ((MultiPolygon) geometry).coordinates()) {
                result.add(screenLines(Polygon.fromLngLats(polygon)));
            }
        }
        return result;
    }

    /**
     * Where a symbol's icon and text are drawn; null parts are not drawn. An icon is drawn only
     * when its image is in the style and its size is above zero.
     */
    private static final class SymbolPlacement {
        Bitmap icon;
        RectF iconBox;
        String text;
        RectF textBox;
        float textSize;
        int textColor;
    }

    /**
     * Every symbol is placed and drawn even where icons or labels overlap. The SDK's collision
     * detection hides colliding symbols by default, unless icon-allow-overlap or
     * text-allow-overlap is set.
     */
    private SymbolPlacement placeSymbol(Style style, Layer layer, Feature feature, PointF point) {
        SymbolPlacement placement = new SymbolPlacement();
        float density = density();
        String iconName = text(layer, "icon-image", feature);
        Bitmap image = iconName.isEmpty() ? null : style.getImage(iconName);
        float iconSize = number(value(layer, "icon-size", feature), 1f);
        if (image != null && iconSize > 0) {
            float width = image.getWidth() * iconSize;
            float height = image.getHeight() * iconSize;
            float[] iconOffset = offset(value(layer, "icon-offset", feature));
            float left = point.x - width / 2 + iconOffset[0] * iconSize * density;
            float top = point.y - height / 2 + iconOffset[1] * iconSize * density;
            Object anchor = value(layer, "icon-anchor", feature);
            if (anchor instanceof String) {
                String anchorName = (String) anchor;
                if (anchorName.contains("left")) {
                    left += width / 2;
                } else if (anchorName.contains("right")) {
                    left -= width / 2;
                }
                if (anchorName.contains("top")) {
                    top += height / 2;
                } else if (anchorName.contains("bottom")) {
                    top -= height / 2;
                }
            }
            placement.icon = image;
            placement.iconBox = new RectF(left, top, left + width, top + height);
        }
        // The label stays on one line, centered on the point plus text-offset, because
        // text-anchor, text-justify and text-max-width are not read. The SDK applies all three and
        // wraps at 10 ems by default.
        String label = text(layer, "text-field", feature).trim();
        if (!label.isEmpty()) {
            float textSize = number(value(layer, "text-size", feature), 16f) * density;
            paint.setTextSize(textSize);
            float width = paint.measureText(label);
            float height = textSize * 1.2f;
            float[] textOffset = offset(value(layer, "text-offset", feature));
            float centerX = point.x + textOffset[0] * textSize;
            float centerY = point.y + textOffset[1] * textSize;
            placement.text = label;
            placement.textSize = textSize;
            placement.textColor = color(value(layer, "text-color", feature), Color.BLACK);
            placement.textBox = new RectF(centerX - width / 2, centerY - height / 2, centerX + width / 2, centerY + height / 2);
        }
        return placement;
    }

    // ---- queries ----

    List<Feature> query(Style style, PointF pixel, String[] layerIds) {
        List<Layer> layers = style.getLayers();
        if (layerIds != null && layerIds.length > 0) {
            List<String> wanted = Arrays.asList(layerIds);
            List<Layer> named = new ArrayList<>();
            for (Layer layer : layers) {
                if (wanted.contains(layer.getId())) {
                    named.add(layer);
                }
            }
            layers = named;
        }
        List<Feature> result = new ArrayList<>();
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            if (!isVisible(layer)) {
                continue;
            }
            List<Feature> hits = new ArrayList<>();
            List<Float> distances = new ArrayList<>();
            for (Feature feature : layerFeatures(style, layer)) {
                float distance = hitDistance(style, layer, feature, pixel);
                if (distance >= 0) {
                    int at = 0;
                    while (at < distances.size() && distances.get(at) <= distance) {
                        at++;
                    }
                    hits.add(at, feature);
                    distances.add(at, distance);
                }
            }
            result.addAll(hits);
        }
        return result;
    }

    /**
     * How far from the feature's anchor the pixel is, when it is on the drawn feature; -1 when not.
     */
    private float hitDistance(Style style, Layer layer, Feature feature, PointF pixel) {
        Geometry geometry = feature.geometry();
        if (geometry == null) {
            return -1;
        }
        float density = density();
        if (layer instanceof SymbolLayer || layer instanceof CircleLayer) {
            // Only Point geometries count for symbol and circle layers here. A MultiPoint feature,
            // which the SDK draws once per point, is neither drawn nor hit.
            if (!(geometry instanceof Point)) {
                return -1;
            }
            PointF point = screen((Point) geometry);
            float distance = (float) Math.hypot(pixel.x - point.x, pixel.y - point.y);
            if (layer instanceof CircleLayer) {
                float radius = (number(value(layer, "circle-radius", feature), 5f)
                        + number(value(layer, "circle-stroke-width", feature), 0f)) * density;
                return distance <= radius ? distance : -1;
            }
            SymbolPlacement placement = placeSymbol(style, layer, feature, point);
            boolean hit = (placement.iconBox != null && placement.iconBox.contains(pixel.x, pixel.y))
                    || (placement.textBox != null && placement.textBox.contains(pixel.x, pixel.y));
            return hit ? distance : -1;
        }
        if (layer instanceof LineLayer) {
            float tolerance = Math.max(number(value(layer, "line-width", feature), 1f) * density / 2, 1f);
            float best = -1;
            for (List<PointF> line : screenLines(geometry)) {
                for (int i = 0; i + 1 < line.size(); i++) {
                    float distance = segmentDistance(pixel, line.get(i), line.get(i + 1));
                    if (distance <= tolerance && (best < 0 || distance < best)) {
                        best = distance;
                    }
                }
            }
            return best;
        }
        if (layer instanceof FillLayer) {
            for (List<List<PointF>> polygon : screenPolygons(geometry)) {
                boolean inside = false;
                for (int ring = 0; ring < polygon.size(); ring++) {
                    if (contains(polygon.get(ring), pixel)) {
                        inside = ring == 0 || !inside;
                    }
                }
                if (inside) {
                    return 0;
                }
            }
        }
        return -1;
    }

    private static float segmentDistance(PointF p, PointF a, PointF b) {
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        float lengthSquared = dx * dx + dy * dy;
        float t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / lengthSquared));
        return (float) Math.hypot(p.x - (a.x + t * dx), p.y - (a.y + t * dy));
    }

    private static boolean contains(List<PointF> ring, PointF p) {
        boolean inside = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            PointF a = ring.get(i);
            PointF b = ring.get(j);
            if ((a.y > p.y) != (b.y > p.y) && p.x < (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * Names of icon images the visible symbol layers ask for that the style does not have.
     */
    Set<String> missingImages(Style style) {
        Set<String> missing = new LinkedHashSet<>();
        for (Layer layer : style.getLayers()) {
            if (!(layer instanceof SymbolLayer) || !isVisible(layer)) {
                continue;
            }
            for (Feature feature : layerFeatures(style, layer)) {
                String iconName = text(layer, "icon-image", feature);
                if (!iconName.isEmpty() && style.getImage(iconName) == null) {
                    missing.add(iconName);
                }
            }
        }
        return missing;
    }

    // ---- drawing ----

    void draw(Canvas canvas, Style style, LocationComponent locationComponent) {
        canvas.drawColor(backgroundColor(style != null ? style.getUri() : mapboxMap.getCurrentStyleUri()));
        if (style == null) {
            return;
        }
        float density = density();
        for (Layer layer : style.getLayers()) {
            if (!isVisible(layer)) {
                continue;
            }
            for (Feature feature : layerFeatures(style, layer)) {
                Geometry geometry = feature.geometry();
                if (geometry == null) {
                    continue;
                }
                if (layer instanceof FillLayer) {
                    float opacity = number(value(layer, "fill-opacity", feature), 1f);
                    int fill = color(value(layer, "fill-color", feature), Color.BLACK);
                    paint.reset();
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(fill);
                    paint.setAlpha(Math.round(Color.alpha(fill) * opacity));
                    for (List<List<PointF>> polygon : screenPolygons(geometry)) {
                        Path path = new Path();
                        path.setFillType(Path.FillType.EVEN_ODD);
                        for (List<PointF> ring : polygon) {
                            addToPath(path, ring, true);
                        }
                        canvas.drawPath(path, paint);
                    }
                } else if (layer instanceof LineLayer) {
                    // line-opacity, line-cap, line-join and line-offset are not read. The paint
                    // keeps Android's butt caps and miter joins, which match the SDK's defaults.
                    float width = number(value(layer, "line-width", feature), 1f) * density;
                    paint.reset();
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(width);
                    paint.setColor(color(value(layer, "line-color", feature), Color.BLACK));
                    Object dashes = value(layer, "line-dasharray", feature);
                    if (dashes instanceof Float[] && ((Float[]) dashes).length >= 2) {
                        Float[] pattern = (Float[]) dashes;
                        float[] intervals = new float[pattern.length - pattern.length % 2];
                        for (int i = 0; i < intervals.length; i++) {
                            intervals[i] = Math.max(pattern[i] * width, 0.1f);
                        }
                        paint.setPathEffect(new DashPathEffect(intervals, 0));
                    }
                    for (List<PointF> line : screenLines(geometry)) {
                        Path path = new Path();
                        addToPath(path, line, false);
                        canvas.drawPath(path, paint);
                    }
                } else if (layer instanceof CircleLayer && geometry instanceof Point) {
                    PointF point = screen((Point) geometry);
                    float radius = number(value(layer, "circle-radius", feature), 5f) * density;
                    float stroke = number(value(layer, "circle-stroke-width", feature), 0f) * density;
                    paint.reset();
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.FILL);
                    // circle-opacity, circle-blur and circle-stroke-opacity are not read, so
                    // circles show only the alpha of their color.
                    paint.setColor(color(value(layer, "circle-color", feature), Color.BLACK));
                    canvas.drawCircle(point.x, point.y, radius, paint);
                    if (stroke > 0) {
                        paint.setStyle(Paint.Style.STROKE);
                        paint.setStrokeWidth(stroke);
                        paint.setColor(color(value(layer, "circle-stroke-color", feature), Color.BLACK));
                        canvas.drawCircle(point.x, point.y, radius + stroke / 2, paint);
                    }
                } else if (layer instanceof SymbolLayer && geometry instanceof Point) {
                    SymbolPlacement placement = placeSymbol(style, layer, feature, screen((Point) geometry));
                    paint.reset();
                    paint.setAntiAlias(true);
                    // icon-rotate and icon-opacity are not applied here; the bitmap is drawn as
                    // the style stores it.
                    if (placement.icon != null) {
                        canvas.drawBitmap(placement.icon, null, placement.iconBox, paint);
                    }
                    if (placement.text != null) {
                        paint.setTextSize(placement.textSize);
                        paint.setColor(placement.textColor);
                        // text-font, text-halo-color and text-halo-width are not read, so labels
                        // use the paint's default typeface with no halo.
                        paint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(placement.text, placement.textBox.centerX(),
                                placement.textBox.centerY() + placement.textSize / 3, paint);
                    }
                }
            }
        }
        drawLocation(canvas, locationComponent, density);
    }

    private void drawLocation(Canvas canvas, LocationComponent locationComponent, float density) {
        // The puck is a fixed white ring and blue dot with no accuracy circle, unlike the SDK's,
        // which draws an accuracy circle around the location.
        if (locationComponent == null || !locationComponent.isLocationComponentEnabled()) {
            return;
        }
        Location location = locationComponent.getLastKnownLocation();
        if (location == null) {
            return;
        }
        PointF point = mapboxMap.getProjection().toScreenLocation(new LatLng(location.getLatitude(), location.getLongitude()));
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(point.x, point.y, 9 * density, paint);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawCircle(point.x, point.y, 6 * density, paint);
        // Compass and GPS rendering add a heading mark, turned with the map.
        if (locationComponent.getRenderMode() != RenderMode.NORMAL && location.hasBearing()) {
            // COMPASS uses the location's own bearing here, just as GPS does. In the SDK, COMPASS
            // turns with the device compass heading.
            double angle = Math.toRadians(location.getBearing() - mapboxMap.getCameraPosition().bearing);
            float tipX = point.x + (float) (Math.sin(angle) * 16 * density);
            float tipY = point.y - (float) (Math.cos(angle) * 16 * density);
            Path heading = new Path();
            heading.moveTo(tipX, tipY);
            heading.lineTo(point.x + (float) (Math.cos(angle) * 6 * density), point.y + (float) (Math.sin(angle) * 6 * density));
            heading.lineTo(point.x - (float) (Math.cos(angle) * 6 * density), point.y - (float) (Math.sin(angle) * 6 * density));
            heading.close();
            canvas.drawPath(heading, paint);
        }
    }

    private static void addToPath(Path path, List<PointF> points, boolean close) {
        for (int i = 0; i < points.size(); i++) {
            if (i == 0) {
                path.moveTo(points.get(i).x, points.get(i).y);
            } else {
                path.lineTo(points.get(i).x, points.get(i).y);
            }
        }
        if (close && !points.isEmpty()) {
            path.close();
        }
    }

    /**
     * The base map is not loaded; its place is taken by a plain ground color of the style's kind.
     */
    static int backgroundColor(String styleUri) {
        String uri = styleUri == null ? "" : styleUri.toLowerCase();
        if (uri.contains("satellite")) {
            return Color.rgb(0x3B, 0x4A, 0x38);
        }
        if (uri.contains("dark")) {
            return Color.rgb(0x34, 0x33, 0x32);
        }
        return Color.rgb(0xF2, 0xEF, 0xE9);
    }
}
