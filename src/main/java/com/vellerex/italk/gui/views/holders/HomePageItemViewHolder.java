/*
 * Common base type for home page list rows, adding nothing to RecyclerView's ViewHolder.
 */
package com.vellerex.italk.gui.views.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HomePageItemViewHolder extends RecyclerView.ViewHolder {

    public HomePageItemViewHolder(View itemView) {
        super(itemView);
    }
}
