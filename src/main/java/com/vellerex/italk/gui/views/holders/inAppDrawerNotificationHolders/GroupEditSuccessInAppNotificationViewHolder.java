/*
 * Shows a drawer notification that a group was edited, with the group name in bold and either a
 * highlighted expiry time or a permanent-group message. bind fills the header through setLayout
 * and, when a listener exists, makes the whole item clickable. The expiry time is computed from
 * the current clock at bind time plus the model's minutes, not stored in the model.
 */
package com.vellerex.italk.gui.views.holders.inAppDrawerNotificationHolders;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.models.inAppNotificationDrawerModels.GroupEditSuccessInAppNotificationModel;
import com.vellerex.italk.gui.views.helpers.ThemeColorsHelper;
import com.vellerex.italk.gui.views.holders.BaseInAppNotificationViewHolder;
import com.vellerex.italk.gui.views.listeners.GroupExpirationNotificationListener;
import com.vellerex.italk.gui.views.listeners.NotificationInDrawerCloseClickListener;
import com.pelberen.sdk.models.contacts.Group;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * View Holder responsible for group edit success information.
 */

public class GroupEditSuccessInAppNotificationViewHolder extends BaseInAppNotificationViewHolder<GroupEditSuccessInAppNotificationModel> {

    /**
     * May be null; bind then attaches no click handler.
     */
    private GroupExpirationNotificationListener editListener;

    public GroupEditSuccessInAppNotificationViewHolder(NotificationInDrawerCloseClickListener closeClickListener, View itemView, GroupExpirationNotificationListener editListener) {
        super(closeClickListener, itemView);
        this.editListener = editListener;
    }

    /**
     * This method  get notification model and set the data to the view
     *
     * @param notification model with data
     */
    @Override
    public void bind(GroupEditSuccessInAppNotificationModel notification) {
        // The item's own context supplies the theme colour and the string resources.
        setLayout(itemView.getContext(), notification.group, notification.expirationInMinutes);
        if (editListener != null) itemView.setOnClickListener(v -> {
            editListener.onGroupExpirationNotificationClick(notification.group);
        });
    }

    public void setLayout(Context context, Group group, int expirationInMinutes) {
        if (group == null)
            return;

        int primaryColor = ThemeColorsHelper.getPrimaryColor(context);
        // Adds the minutes to the current time and formats it as 24-hour HH:mm:ss; at 14:50:00
        // with 15 minutes the result is "15:05:00". It is computed even when the permanent message
        // is used.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, expirationInMinutes);
        String time = new SimpleDateFormat("HH:mm:ss").format(calendar.getTime());
        String message = "";
        // Only a positive value gets the timed message; zero or negative uses the permanent text,
        // which takes the group name alone.
        if (expirationInMinutes > 0) {
            message = String.format(itemView.getContext().getString(R.string.edit_group_success), group.getDisplayName(), time);
        } else
            message = String.format(itemView.getContext().getString(R.string.edit_group_success_permament), group.getDisplayName());
        Spannable wordtoSpan = new SpannableString(message);
        // Bolds the first name-length characters, which match the name only when the format string
        // starts with it.
        wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, group.getDisplayName().length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // The highlight starts at the first place the time text appears in the message and spans
        // its length.
        if (expirationInMinutes > 0)
            wordtoSpan.setSpan(new BackgroundColorSpan(primaryColor), message.indexOf(time), message.indexOf(time) + time.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewHeader.setText(wordtoSpan);
    }


}
