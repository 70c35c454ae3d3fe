// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk, not served): a loaded map
// style, which keeps the sources, layers (in drawing order, bottom first) and images added to it.
// The base map of the style URI itself is not loaded, so a new style starts empty.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Style {

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    private final String uri;
    private final MapboxMap mapboxMap;
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, Bitmap> images = new HashMap<>();
    private final Set<String> reportedMissingImages = new HashSet<>();
    private boolean fullyLoaded = false;

    Style(String uri, MapboxMap mapboxMap) {
        this.uri = uri;
        this.mapboxMap = mapboxMap;
    }

    public String getUri() {
        return uri;
    }

    public boolean isFullyLoaded() {
        return fullyLoaded;
    }

    void setFullyLoaded() {
        fullyLoaded = true;
    }

    public void addSource(Source source) {
        synchronized (sources) {
            if (sources.containsKey(source.getId())) {
                // A duplicate source id throws IllegalStateException in this stub, whereas the SDK
                // throws CannotAddSourceException.
                throw new IllegalStateException("Source " + source.getId() + " already exists");
            }
            sources.put(source.getId(), source);
        }
        source.setOnChangeListener(this::changed);
        changed();
    }

    public Source getSource(String id) {
        synchronized (sources) {
            return sources.get(id);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Source> T getSourceAs(String sourceId) {
        return (T) getSource(sourceId);
    }

    public void addLayer(Layer layer) {
        addLayerAt(layer, -1);
    }

    /**
     * Below the named layer; on top when there is no such layer.
     */
    public void addLayerBelow(Layer layer, String below) {
        int index = -1;
        synchronized (layers) {
            for (int i = 0; i < layers.size(); i++) {
                if (layers.get(i).getId().equals(below)) {
                    index = i;
                    break;
                }
            }
        }
        addLayerAt(layer, index);
    }

    private void addLayerAt(Layer layer, int index) {
        synchronized (layers) {
            if (findLayer(layer.getId()) != null) {
                // A duplicate layer id throws IllegalStateException here, whereas the SDK throws
                // CannotAddLayerException.
                throw new IllegalStateException("Layer " + layer.getId() + " already exists");
            }
            if (index < 0) {
                layers.add(layer);
            } else {
                layers.add(index, layer);
            }
        }
        layer.setOnChangeListener(this::changed);
        changed();
    }

    public boolean removeLayer(String layerId) {
        Layer layer;
        synchronized (layers) {
            layer = findLayer(layerId);
            if (layer == null) {
                return false;
            }
            layers.remove(layer);
        }
        layer.setOnChangeListener(null);
        changed();
        return true;
    }

    public Layer getLayer(String layerId) {
        synchronized (layers) {
            return findLayer(layerId);
        }
    }

    public List<Layer> getLayers() {
        synchronized (layers) {
            return new ArrayList<>(layers);
        }
    }

    private Layer findLayer(String layerId) {
        for (Layer layer : layers) {
            if (layer.getId().equals(layerId)) {
                return layer;
            }
        }
        return null;
    }

    public void addImage(String name, Bitmap image) {
        synchronized (images) {
            images.put(name, image);
        }
        changed();
    }

    /**
     * Added on the main thread after the call returns.
     */
    public void addImageAsync(String name, Bitmap image) {
        new Handler(Looper.getMainLooper()).post(() -> addImage(name, image));
    }

    public void removeImage(String name) {
        synchronized (images) {
            images.remove(name);
            reportedMissingImages.remove(name);
        }
        changed();
    }

    public Bitmap getImage(String id) {
        synchronized (images) {
            return images.get(id);
        }
    }

    /**
     * True the first time an image that is not there is asked for, so each is reported once.
     */
    boolean markMissingImage(String name) {
        synchronized (images) {
            return !images.containsKey(name) && reportedMissingImages.add(name);
        }
    }

    private void changed() {
        mapboxMap.onStyleChanged(this);
    }
}
