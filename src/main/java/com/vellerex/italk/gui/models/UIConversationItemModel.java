/*
 * Holds a conversation row's header, text, date and spannable for a SortedListAdapter, starting
 * from non-null defaults: empty strings, an empty spannable and the creation time as the date.
 */
package com.vellerex.italk.gui.models;

import android.text.Spannable;
import android.text.SpannableString;

import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter;

import java.util.Date;

public class UIConversationItemModel implements SortedListAdapter.ViewModel {

    private Spannable spannable = new SpannableString("");
    private String itemHeader = "";
    private String itemText = "";
    private Date itemDate = new Date();

    public Spannable getSpannable() {
        return spannable;
    }

    public void setSpannable(Spannable spannable) {
        this.spannable = spannable;
    }

    public String getItemHeader() {
        return itemHeader;
    }

    public void setItemHeader(String itemHeader) {
        this.itemHeader = itemHeader;
    }

    public String getItemText() {
        return itemText;
    }

    public void setItemText(String itemText) {
        this.itemText = itemText;
    }

    public Date getItemDate() {
        return itemDate;
    }

    public void setItemDate(Date itemDate) {
        this.itemDate = itemDate;
    }

    /**
     * Returns false for every item, even this one, so no two rows are ever reported as the same
     * model.
     */
    @Override
    public <T> boolean isSameModelAs(T item) {
        return false;
    }

    /**
     * Also false for every item, so content is never reported as unchanged.
     */
    @Override
    public <T> boolean isContentTheSameAs(T item) {
        return false;
    }

}
