// Stand-in for the Mapbox Maps SDK for Android (com.mapbox.mapboxsdk, not served): renders a map
// region to a bitmap off screen. Without the native renderer and the style's base map the snapshot
// is a plain bitmap of the requested size (times the display density) in the ground color of the
// style's kind (light, dark or satellite), handed over on the main thread.
package com.mapbox.mapboxsdk.snapshotter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public class MapSnapshotter {

    public interface SnapshotReadyCallback {
        void onSnapshotReady(MapSnapshot snapshot);
    }

    public static class Options {
        private final int width;
        private final int height;
        private LatLngBounds region;
        private String styleUri = "mapbox://styles/mapbox/streets-v11";
        private boolean showLogo = true;

        public Options(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public Options withRegion(LatLngBounds region) {
            this.region = region;
            return this;
        }

        public Options withStyle(String uri) {
            this.styleUri = uri;
            return this;
        }

        public Options withLogo(boolean showLogo) {
            this.showLogo = showLogo;
            return this;
        }
    }

    private final Context context;
    private final Options options;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MapSnapshotter(Context context, Options options) {
        this.context = context;
        this.options = options;
    }

    public void start(SnapshotReadyCallback callback) {
        float pixelRatio = context.getResources().getDisplayMetrics().density;
        int width = Math.max(1, Math.round(options.width * pixelRatio));
        int height = Math.max(1, Math.round(options.height * pixelRatio));
        String uri = options.styleUri == null ? "" : options.styleUri.toLowerCase();
        int ground = uri.contains("satellite") ? Color.rgb(0x3B, 0x4A, 0x38)
                : uri.contains("dark") ? Color.rgb(0x34, 0x33, 0x32) : Color.rgb(0xF2, 0xEF, 0xE9);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(ground);
        mainHandler.post(() -> callback.onSnapshotReady(new MapSnapshot(bitmap)));
    }
}
