package com.vellerex.italk.gui.views.adapters;

import android.util.SparseArray;
import android.view.View;

/**
 * Caches child views of a view in its tag.
 */
public class ViewHolder {

    /**
     * Retrieve a control( cast to T type ) with id that passed as parameter from inside view
     *
     * @param <T>  the type parameter
     * @param view the view
     * @param id   the id
     * @return the child view
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // The tag must be unset or a SparseArray<View> set here; any other tag throws
        // ClassCastException. Null lookups aren't cached, so they repeat on every call.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
