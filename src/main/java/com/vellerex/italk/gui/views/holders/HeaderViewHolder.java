/*
 * Binds a section header row in the search list by showing the header model's title.
 */
package com.vellerex.italk.gui.views.holders;

import android.view.View;
import android.widget.TextView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.models.UIGlobalSearchHeaderModel;
import com.vellerex.italk.gui.models.UIGlobalSearchModel;
import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter;

public class HeaderViewHolder extends SortedListAdapter.ViewHolder<UIGlobalSearchModel> {

    protected TextView textViewHeader;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        textViewHeader = itemView.findViewById(R.id.textViewHeader);
    }

    @Override
    protected void performBind(UIGlobalSearchModel header) {
        if (textViewHeader != null)
            textViewHeader.setText(((UIGlobalSearchHeaderModel)header).getTitle());
    }
}
