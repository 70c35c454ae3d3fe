/*
 * Holds the single text view of a search-history row. The adapter reads it through the getter and
 * sets its text, because this holder has no bind logic.
 */
package com.vellerex.italk.gui.views.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;

public class HistorySearchViewHolder  extends RecyclerView.ViewHolder {

    private TextView textViewHistory;

    public HistorySearchViewHolder(final View itemView) {
        super(itemView);
        textViewHistory = itemView.findViewById(R.id.textViewHistory);
    }

    public TextView getTextViewHistory(){
        return textViewHistory;
    }
}
