/*
 * Shows phone country codes as a sorted list kept by SortedListAdapter in the order of the given
 * comparator, and gives every row a PhoneCountryCodeViewHolder that reports clicks to the given
 * listener. No filtering is done here: getFilter hands out the Filter passed to the constructor to
 * Filterable callers.
 */
package com.vellerex.italk.gui.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.models.UIPhoneCountryCodeModel;
import com.vellerex.italk.gui.views.holders.PhoneCountryCodeViewHolder;
import com.vellerex.italk.gui.views.listeners.PhoneCountryCodesRecycleViewClickListener;
import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter;

import java.util.Comparator;

public class PhoneCountryCodesAdapter extends SortedListAdapter<UIPhoneCountryCodeModel> implements Filterable {
    /**
     * Public regular expression: one capturing group that matches a single character from a set of
     * brackets, punctuation, math and currency symbols.
     */
    public static final String SPECIAL_CHARACTERS_REGEX = "([\\[\\]\\\\\\=\\-\\+\\.\\^\\|\\?:,><₪¥€£!@#$%^&*()~/;_\"'`±§{}])";

    private final PhoneCountryCodesRecycleViewClickListener phoneCountryCodesItemClickListener;

    /**
     * Kept as passed in, so getFilter returns exactly this object, null included.
     */
    protected Filter filter;

    public PhoneCountryCodesAdapter(@NonNull Context context, @NonNull Class<UIPhoneCountryCodeModel> itemClass, @NonNull Comparator<UIPhoneCountryCodeModel> comparator, Filter filter, PhoneCountryCodesRecycleViewClickListener phoneCountryCodesItemClickListener) {
        // The base adapter takes the item class and comparator to keep the rows sorted.
        super(context, itemClass, comparator);
        this.filter = filter;
        this.phoneCountryCodesItemClickListener = phoneCountryCodesItemClickListener;

    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    protected ViewHolder<? extends UIPhoneCountryCodeModel> onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // The same layout and holder are used for every viewType.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_phone_code, parent, false);
        return new PhoneCountryCodeViewHolder(itemView,phoneCountryCodesItemClickListener);
    }
}
