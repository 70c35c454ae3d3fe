/*
 * Renders every row of the contacts adapter with the call-log layout and `CallLogViewHolder`, and
 * gives the parent a null filter, so `getFilter` returns null.
 */
package com.vellerex.italk.gui.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.models.UiContactModel;
import com.vellerex.italk.gui.views.holders.CallLogViewHolder;
import com.vellerex.italk.gui.views.listeners.ContactActionsListener;
import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter;

import java.util.Comparator;

public class CallLogsAdapter extends ContactsAdapter {
    public CallLogsAdapter(Context context, Comparator<UiContactModel> comparator, ContactActionsListener contactActionsListener, boolean sipActiveFromSettings) {
        super(context, comparator, contactActionsListener, null);
    }

    @Override
    protected SortedListAdapter.ViewHolder<? extends UiContactModel> onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup, int i) {
        // The view type is ignored here, so rows that the parent types as separators also use the
        // call-log layout; the binding is inflated with no parent.
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()),
                R.layout.call_log_item, null, false);
        return new CallLogViewHolder(binding.getRoot(), contactActionsListener);
    }

}
