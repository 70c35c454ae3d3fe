/*
 * Scroll listener that adds no behaviour: both overrides only delegate to the empty
 * RecyclerView.OnScrollListener defaults, so attaching it changes nothing until code is added here
 * or in a subclass.
 */
package com.vellerex.italk.gui.views.listeners;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollToolBarListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }
}
