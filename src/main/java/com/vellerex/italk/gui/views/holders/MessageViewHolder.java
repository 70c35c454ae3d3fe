/*
 * Binds one chat message hit in a sorted global search list: the sender's display name, the
 * message date formatted by DateHelper, and the matched text as a spannable. During binding the
 * model is stored as the row's tag, and onClick reads it back and hands it to the chat message
 * click listener. The context used for date formatting is taken once from the view in the
 * constructor.
 */
package com.vellerex.italk.gui.views.holders;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.models.UIGlobalSearchMessageModel;
import com.vellerex.italk.gui.models.UIGlobalSearchModel;
import com.vellerex.italk.gui.views.helpers.DateHelper;
import com.vellerex.italk.gui.views.listeners.PresentableChatMessageClickListener;
import com.github.wrdlbrnft.sortedlistadapter.SortedListAdapter;

public class MessageViewHolder extends SortedListAdapter.ViewHolder<UIGlobalSearchModel> implements View.OnClickListener {


    private TextView textViewName,
            textViewDate,
            textViewSearchResult;

    private PresentableChatMessageClickListener presentableChatMessageClickListener;
    Context context;

    public MessageViewHolder(View view, PresentableChatMessageClickListener presentableChatMessageClickListener) {
        super(view);
        context = view.getContext();
        textViewName = view.findViewById(R.id.textViewName);
        textViewDate = view.findViewById(R.id.textViewDate);
        textViewSearchResult = view.findViewById(R.id.textViewSearchResult);
        this.presentableChatMessageClickListener = presentableChatMessageClickListener;
    }

    /*
    display message text , user name and date of the message sent
     */
    @Override
    protected void performBind(UIGlobalSearchModel item) {
        itemView.setTag(item);
        // The adapter must bind only message models here, because any other UIGlobalSearchModel
        // subtype makes this cast throw ClassCastException.
        UIGlobalSearchMessageModel message = (UIGlobalSearchMessageModel) item;

        if (textViewName != null) {
            // A null display name clears the name text.
            if (message.getDisplayName() != null) {
                textViewName.setText(message.getDisplayName());
            } else {
                textViewName.setText("");
            }
        }
        if (textViewDate != null) {
            textViewDate.setText(DateHelper.getContactEventDisplayDate(context, message.getDate()));
        }
        if (message.getSpannable() != null) {
            if (textViewSearchResult != null) {

                // The SPANNABLE buffer type keeps the spans of the search result on the displayed
                // text.
                textViewSearchResult.setText(message.getSpannable(), TextView.BufferType.SPANNABLE);
            }
        }
        itemView.setOnClickListener(this);
    }

    // when a message is clicked, pass it to the listener's onChatMessageClick
    @Override
    public void onClick(View view) {
        // Taps are ignored when there is no listener or when the row's tag is not a message model.
        if (presentableChatMessageClickListener != null
                && view.getTag() instanceof UIGlobalSearchMessageModel) {
            presentableChatMessageClickListener.onChatMessageClick((UIGlobalSearchMessageModel) view.getTag());
        }
    }
}
