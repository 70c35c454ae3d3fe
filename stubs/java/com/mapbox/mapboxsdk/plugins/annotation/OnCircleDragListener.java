// Stand-in for the Mapbox annotation plugin (com.mapbox.mapboxsdk.plugins.annotation, not served):
// told when a draggable circle is picked up, moved and dropped.
package com.mapbox.mapboxsdk.plugins.annotation;

public interface OnCircleDragListener {
    void onAnnotationDragStarted(Circle annotation);

    void onAnnotationDrag(Circle annotation);

    void onAnnotationDragFinished(Circle annotation);
}
