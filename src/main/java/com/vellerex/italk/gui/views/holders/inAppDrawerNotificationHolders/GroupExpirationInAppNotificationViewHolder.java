/*
 * Shows a drawer notification that a group will expire, with the group name and the expiry time in
 * bold and the time in the dark background colour. bind fills the header through setLayout and,
 * when a listener exists, wires two taps: the edit text calls onEditClick and the rest of the item
 * calls onGroupExpirationNotificationClick. Both taps get the same group from the model.
 */
package com.vellerex.italk.gui.views.holders.inAppDrawerNotificationHolders;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.models.inAppNotificationDrawerModels.GroupExpirationInAppNotificationModel;
import com.vellerex.italk.gui.views.helpers.DateHelper;
import com.vellerex.italk.gui.views.holders.BaseInAppNotificationViewHolder;
import com.vellerex.italk.gui.views.listeners.GroupExpirationNotificationListener;
import com.vellerex.italk.gui.views.listeners.NotificationInDrawerCloseClickListener;
import com.pelberen.sdk.models.contacts.Group;

import java.util.concurrent.TimeUnit;

/**
 * ViewHolder for group expiration notification.
 */
public class GroupExpirationInAppNotificationViewHolder extends BaseInAppNotificationViewHolder<GroupExpirationInAppNotificationModel> {

    /**
     * Found once in the constructor by id inside the item view.
     */
    private TextView textViewEdit;
    private GroupExpirationNotificationListener editListener;

    public GroupExpirationInAppNotificationViewHolder(NotificationInDrawerCloseClickListener closeClickListener, View itemView, GroupExpirationNotificationListener editListener) {
        super(closeClickListener, itemView);
        textViewEdit = itemView.findViewById(R.id.textViewEdit);
        this.editListener = editListener;
    }

    /**
     * This method  get notification model and set the data to the view
     *
     * @param notificationModel model with data
     */
    @Override
    public void bind(GroupExpirationInAppNotificationModel notificationModel) {
        setLayout(notificationModel.group, notificationModel.expirationInMinutes);
        // With no listener, neither the edit text nor the item gets a click handler.
        if (editListener != null) {
            // Being a child view with its own handler, the edit text takes its taps instead of the
            // item.
            textViewEdit.setOnClickListener(v -> {
                editListener.onEditClick(notificationModel.group);
            });
            itemView.setOnClickListener(v -> {
                editListener.onGroupExpirationNotificationClick(notificationModel.group);
            });
        }
    }

    public void setLayout(Group group, int expirationInMinutes) {
        if (group == null)
            return;

        int color = itemView.getContext().getResources().getColor(R.color.wb_bg_dark);
        // Converts minutes to milliseconds for DateHelper; 90 minutes becomes 5,400,000.
        long expirationInMilis = TimeUnit.MINUTES.toMillis(expirationInMinutes);
        String expireDate = DateHelper.getMillisecondsOnTimeFormat(expirationInMilis);

        String message = String.format(itemView.getContext().getString(R.string.group_expiration_notification), group.getDisplayName(), expireDate);
        Spannable wordtoSpan = new SpannableString(message);
        // Bolds the first name-length characters, which match the name only when the format string
        // starts with it.
        wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, group.getDisplayName().length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Colour and bold run from the first occurrence of the expiry text to the end of the
        // message, so any text after it is styled too.
        wordtoSpan.setSpan(new ForegroundColorSpan(color), message.indexOf(expireDate), message.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), message.indexOf(expireDate), message.length()
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textViewHeader.setText(wordtoSpan);
    }
}
