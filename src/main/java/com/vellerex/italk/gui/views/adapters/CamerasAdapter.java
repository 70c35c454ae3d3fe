/*
 * Sorted list adapter for camera models: rows come from the camera row layout and are bound by
 * `ClickableCameraViewHolder` with the click listener. The order comes from the comparator passed
 * in, and `getFilter` returns the `Filter` the caller supplied.
 */
package com.vellerex.italk.gui.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.models.UiCameraModel;
import com.vellerex.italk.gui.views.holders.ClickableCameraViewHolder;
import com.vellerex.italk.gui.views.listeners.PresentableCameraClickListener;
import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter;

import java.util.Comparator;

public class CamerasAdapter extends SortedListAdapter<UiCameraModel> implements Filterable {

    protected PresentableCameraClickListener presentableCameraClickListener;
    protected Filter filter;

    /**
     * The filter is stored as given and returned by `getFilter` without a check, so it may be
     * null; no click listener is set by this constructor.
     */
    public CamerasAdapter(Context context, Comparator<UiCameraModel> comparator, Filter filter) {
        super(context, UiCameraModel.class, comparator);
        this.filter = filter;
    }

    public CamerasAdapter(Context context, Comparator<UiCameraModel> comparator, PresentableCameraClickListener presentableCameraClickListener, Filter filter) {
        this(context, comparator, filter);
        this.presentableCameraClickListener = presentableCameraClickListener;
    }

    /**
     * Holders receive the listener's value when they are created, so holders that already exist
     * keep the previous listener.
     */
    public void setPresentableCameraClickListener(PresentableCameraClickListener presentableCameraClickListener) {
        this.presentableCameraClickListener = presentableCameraClickListener;
    }

    @Override
    protected ViewHolder<? extends UiCameraModel> onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup, int i) {
        // Inflated against the parent for layout parameters but not attached to it, since the list
        // attaches rows itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row_camera,
                viewGroup, false);
        return new ClickableCameraViewHolder(view, presentableCameraClickListener);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}
