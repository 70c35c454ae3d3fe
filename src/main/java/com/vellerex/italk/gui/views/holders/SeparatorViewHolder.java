/*
 * Holder for separator rows in a sorted contact list; binding does nothing, so the row shows its
 * layout unchanged.
 */
package com.vellerex.italk.gui.views.holders;

import android.view.View;

import com.vellerex.italk.gui.models.UiContactModel;
import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter;

public class SeparatorViewHolder extends SortedListAdapter.ViewHolder<UiContactModel> {


    public SeparatorViewHolder(View view) {
        super(view);
    }

    @Override
    protected void performBind(UiContactModel item) {
    }
}
