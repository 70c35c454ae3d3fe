/*
 * Lists past search strings, one row per HistorySearchItem, and reports the item of a tapped row
 * to a HistoryItemClickListener. The list is held by reference, so the caller changes it and must
 * notify the adapter itself.
 */
package com.vellerex.italk.gui.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.holders.HistorySearchViewHolder;
import com.vellerex.italk.service.models.HistorySearchItem;

import java.util.ArrayList;

public class HistorySearchAdapter extends RecyclerView.Adapter<HistorySearchViewHolder> {

    /**
     * Kept as passed in; may be null, in which case the count is 0.
     */
    private ArrayList<HistorySearchItem> historySearchList;
    private HistoryItemClickListener historyItemClickListener;

    /**
     * Callback given the item of the tapped row.
     */
    public interface HistoryItemClickListener{
        void onHistoryItemClick(HistorySearchItem historySearchItem);
    }

    public HistorySearchAdapter(ArrayList<HistorySearchItem> historySearchList, HistoryItemClickListener historyItemClickListener){
        this.historySearchList = historySearchList;
        this.historyItemClickListener = historyItemClickListener;
    }

    @NonNull
    @Override
    public HistorySearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View list = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_search_item, parent , false);
        return new HistorySearchViewHolder(list);
    }

    @Override
    public void onBindViewHolder(@NonNull HistorySearchViewHolder holder, int position) {
        // Binding is skipped for a null holder or list, a negative position, or a position greater
        // than the list size.
        if(null == holder || position < 0|| null ==historySearchList || historySearchList.size() < position)
            return;

        HistorySearchItem historySearchItem = historySearchList.get(position);
        if(null ==historySearchItem){
            return;
        }
        // The text is set only when both the view and the search string exist; otherwise the row
        // keeps its recycled text.
        if(null != holder.getTextViewHistory() && null != historySearchItem.getHistorySearch())
        holder.getTextViewHistory().setText(historySearchItem.getHistorySearch());

        // A new listener is set on every bind so a recycled row reports its current item; a null
        // listener makes taps do nothing.
        holder.itemView.setOnClickListener((View v)-> {
                if (historyItemClickListener != null)
                    historyItemClickListener.onHistoryItemClick(historySearchItem);
        });
    }

    @Override
    public int getItemCount() {
        return (historySearchList != null) ? historySearchList.size() : 0;
    }
}
