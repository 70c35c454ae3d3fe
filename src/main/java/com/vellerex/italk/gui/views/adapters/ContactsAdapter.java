/*
 * Sorted list adapter for contacts with two row kinds: contacts with a display name get a
 * clickable contact row, and entries with an empty display name get a separator row. In map search
 * mode every entry uses the compact map search row instead. Filtering goes to the `Filter` passed
 * in, and actions go to the `ContactActionsListener`.
 */
package com.vellerex.italk.gui.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.models.UiContactModel;
import com.vellerex.italk.gui.views.holders.ClickableContactViewHolder;
import com.vellerex.italk.gui.views.holders.MapSearchContactViewHolder;
import com.vellerex.italk.gui.views.holders.SeparatorViewHolder;
import com.vellerex.italk.gui.views.listeners.ContactActionsListener;
import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter;

import java.util.Comparator;

public class ContactsAdapter extends SortedListAdapter<UiContactModel> implements Filterable {

    public static final int MAX_ITEMS_TO_ENABLE_ANIMATIONS = 2500;

    protected ContactActionsListener contactActionsListener;
    protected Filter filter;

    /**
     * Only the five-argument constructor sets this; it chains through the four- and three-argument
     * ones, each adding one field.
     */
    private boolean isMapSearchMode = false;

    public ContactsAdapter(Context context, Comparator<UiContactModel> comparator, Filter filter) {
        super(context, UiContactModel.class, comparator);
        this.filter = filter;
    }

    public ContactsAdapter(Context context, Comparator<UiContactModel> comparator, ContactActionsListener contactActionsListener, Filter filter, boolean isMapSearchMode) {
        this(context, comparator, contactActionsListener, filter);
        this.isMapSearchMode = isMapSearchMode;
    }

    public ContactsAdapter(Context context, Comparator<UiContactModel> comparator, ContactActionsListener contactActionsListener, Filter filter) {
        this(context, comparator, filter);
        this.contactActionsListener = contactActionsListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a display name of "" gives type 1 (separator) and "Ann" gives type 0;
        // `getDisplayName` must not return null here.
        return getItem(position).getDisplayName().isEmpty() ? 1 : 0;
    }


    @Override
    protected ViewHolder<? extends UiContactModel> onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Map search mode ignores the view type, so separator entries also get a map search row.
        if(isMapSearchMode) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_search_list_row_contact, parent, false);
            return new MapSearchContactViewHolder(view, contactActionsListener);
        } else {
            if (viewType == 0) {
                // The contact row is inflated through data binding with no parent, and the click
                // listener goes to the holder.
                ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()),
                        R.layout.list_row_contact, null, false);
                return new ClickableContactViewHolder(binding.getRoot(), contactActionsListener);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.separator, parent, false);
                return new SeparatorViewHolder(view);
            }
        }
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

}
