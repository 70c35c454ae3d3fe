/*
 * Shows each string of one array resource as a row of a RecyclerView, reading the array once when
 * the adapter is built. Every row shares the one listener held at bind time, so setClickListener
 * should come before rows are bound.
 */
package com.vellerex.italk.gui.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lists the titles of a string array resource, one row each. A row's tag holds its position as an
 * Integer, so the click listener can tell which entry was tapped.
 */
public class LegalAspectSettingsAdapter extends RecyclerView.Adapter<LegalAspectSettingsAdapter.LegalAspectViewHolder> {

    private final String[] items;
    private View.OnClickListener clickListener;

    public LegalAspectSettingsAdapter(Context context, int arrayResId) {
        this.items = context.getResources().getStringArray(arrayResId);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public LegalAspectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The platform's one-line row layout holds a TextView with the id android.R.id.text1,
        // which the holder looks up.
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new LegalAspectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LegalAspectViewHolder holder, int position) {
        holder.textViewTitle.setText(items[position]);
        // The tag is reset on every bind because a recycled view can come back at a new position;
        // a listener reads it as (Integer) view.getTag().
        holder.itemView.setTag(position);
        // Rows bound before setClickListener keep the earlier listener until they are bound again.
        holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    public static class LegalAspectViewHolder extends RecyclerView.ViewHolder {

        private final TextView textViewTitle;

        public LegalAspectViewHolder(View itemView) {
            super(itemView);
            textViewTitle = itemView.findViewById(android.R.id.text1);
        }
    }
}
