/*
 * Scroll listener that reports, through the abstract onLastItemChange, each change in the position
 * of the last visible row of a RecyclerView laid out by a LinearLayoutManager. It remembers the
 * last reported position and stays silent while scrolling leaves that position unchanged.
 */
package com.vellerex.italk.gui.views.listeners;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ChangeTopItemRecycleViewScrollListener extends RecyclerView.OnScrollListener {

    private RecyclerView.LayoutManager layoutManager;

    /**
     * Starts at 0, so no callback fires while position 0 is the last visible row, but an empty
     * list, which yields NO_POSITION (-1), does trigger one.
     */
    private int previewLastVisibleItem;

    public ChangeTopItemRecycleViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int lastVisibleItem = 0;
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

            if(previewLastVisibleItem != lastVisibleItem) {
                onLastItemChange(lastVisibleItem);
                previewLastVisibleItem = lastVisibleItem;
            }
        }
    }

    public abstract void onLastItemChange(int lastItem);
}
