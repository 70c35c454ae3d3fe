// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk, not served): the image a
// MapSnapshotter made.
package com.mapbox.mapboxsdk.snapshotter;

import android.graphics.Bitmap;

public class MapSnapshot {

    private final Bitmap bitmap;

    MapSnapshot(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
