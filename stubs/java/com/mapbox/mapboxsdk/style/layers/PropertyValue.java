// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk, not served): one style
// property of a layer (its style-spec name, e.g. "icon-image") with a constant value or an
// Expression.
package com.mapbox.mapboxsdk.style.layers;

public class PropertyValue<T> {

    public final String name;
    public final T value;

    public PropertyValue(String name, T value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
