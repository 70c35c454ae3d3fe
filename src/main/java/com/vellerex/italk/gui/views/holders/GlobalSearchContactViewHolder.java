/*
 * Shows a contact in global search results and adds an event time for call-log entries. It clears
 * the date, then fills it only when the item is a call-log model with a non-null date. It then
 * runs the parent bind, and afterwards forces the search-result line visible whatever the parent
 * decided.
 */
package com.vellerex.italk.gui.views.holders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.models.UICallLogModel;
import com.vellerex.italk.gui.models.UiContactModel;
import com.vellerex.italk.gui.views.helpers.DateHelper;
import com.vellerex.italk.gui.views.listeners.ContactActionsListener;

public class GlobalSearchContactViewHolder extends ClickableContactViewHolder {
    Context context;

    private TextView textViewDate;

    /**
     * The layout must contain TextViewDate, because the view is used here without a null check.
     */
    public GlobalSearchContactViewHolder(View itemView, ContactActionsListener listener) {
        super(itemView, listener);
        context = itemView.getContext();
        textViewDate = itemView.findViewById(R.id.TextViewDate);
        textViewDate.setVisibility(View.VISIBLE); // SET EVENT TIME TO VISIBLE
    }

    @Override
    protected void performBind(UiContactModel item) {
        // Cleared first so a recycled row that now holds a plain contact or a dateless entry shows
        // no old time.
        textViewDate.setText("");

        if (item instanceof UICallLogModel && ((UICallLogModel)item).getDate() != null) { // SET EVENT TIME
            textViewDate.setText(DateHelper.getContactEventDisplayDate(context, ((UICallLogModel)item).getDate()));
        }
        super.performBind(item);
        // Runs after super.performBind so it overrides the parent's match-flag visibility rule.
        if(textViewSearchResult != null){
            textViewSearchResult.setVisibility(View.VISIBLE); // SET SEARCH RESULT TEXT TO VISIBLE
        }
    }
}
