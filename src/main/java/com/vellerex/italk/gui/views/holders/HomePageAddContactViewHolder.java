/*
 * Adds nothing to HomePageItemViewHolder. It only gives this row kind a holder type of its own.
 */
package com.vellerex.italk.gui.views.holders;

import android.view.View;

public class HomePageAddContactViewHolder extends HomePageItemViewHolder {

    public HomePageAddContactViewHolder(View itemView) {
        super(itemView);
    }
}
