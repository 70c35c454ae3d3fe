// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk, not served): a style source,
// the data that layers draw.
package com.mapbox.mapboxsdk.style.sources;

public abstract class Source {

    private final String id;
    private Runnable onChange;

    protected Source(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Stand-in wiring: the style this source was added to is told of every data change.
     */
    public void setOnChangeListener(Runnable onChange) {
        this.onChange = onChange;
    }

    protected void changed() {
        Runnable listener = onChange;
        if (listener != null) {
            listener.run();
        }
    }
}
