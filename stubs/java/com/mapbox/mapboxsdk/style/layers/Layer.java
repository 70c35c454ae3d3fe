// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk, not served): a style layer,
// which draws the features of one source with the properties set on it, optionally only those a
// filter expression accepts.
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Layer {

    private final String id;
    private final String sourceId;
    private final Map<String, PropertyValue<?>> properties = new LinkedHashMap<>();
    private Expression filter;
    private Runnable onChange;

    protected Layer(String id, String sourceId) {
        this.id = id;
        this.sourceId = sourceId;
    }

    public String getId() {
        return id;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setProperties(PropertyValue<?>... properties) {
        synchronized (this.properties) {
            for (PropertyValue<?> property : properties) {
                this.properties.put(property.name, property);
            }
        }
        changed();
    }

    protected void setFilterExpression(Expression filter) {
        this.filter = filter;
        changed();
    }

    public Expression getFilter() {
        return filter;
    }

    /**
     * Stand-in wiring (the renderer's part): the value set for a style property, or null.
     */
    public Object getPropertyValue(String name) {
        synchronized (properties) {
            PropertyValue<?> property = properties.get(name);
            return property == null ? null : property.value;
        }
    }

    /**
     * Stand-in wiring: the style this layer was added to is told of every change.
     */
    public void setOnChangeListener(Runnable onChange) {
        this.onChange = onChange;
    }

    private void changed() {
        Runnable listener = onChange;
        if (listener != null) {
            listener.run();
        }
    }
}
