/*
 * Untyped holder for a features value and a poi value. Both are kept as plain Object, so callers
 * must cast or convert them.
 */
package com.pelberen.sdk.models.location;

@SuppressWarnings("deprecation")
public class MapVectorJson {
    Object features;
    Object poi;

    public Object getFeatures() {
        return features;
    }

    public void setFeatures(Object features) {
        this.features = features;
    }

    public Object getPoi() {
        return poi;
    }

    public void setPoi(Object poi) {
        this.poi = poi;
    }

}
