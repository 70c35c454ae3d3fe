/*
 * Shows a drawer notification that a group was removed, with the group name in bold in the header.
 * bind passes the model's group to setLayout; no click handler is set on the item.
 */
package com.vellerex.italk.gui.views.holders.inAppDrawerNotificationHolders;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.models.inAppNotificationDrawerModels.GroupRemovedInAppNotificationModel;
import com.vellerex.italk.gui.views.holders.BaseInAppNotificationViewHolder;
import com.vellerex.italk.gui.views.listeners.GroupExpirationNotificationListener;
import com.vellerex.italk.gui.views.listeners.NotificationInDrawerCloseClickListener;
import com.pelberen.sdk.models.contacts.Group;

/**
 * Holder that responsible for group removal information.
 */

public class GroupRemovedInAppNotificationViewHolder extends BaseInAppNotificationViewHolder<GroupRemovedInAppNotificationModel> {

    private GroupExpirationNotificationListener editListener;

    /**
     * Takes no item listener, so only the close listener reaches the base holder.
     */
    public GroupRemovedInAppNotificationViewHolder(NotificationInDrawerCloseClickListener closeClickListener, View itemView) {
        super(closeClickListener, itemView);

    }

    /**
     * This method  get notification model and set the data to the view
     *
     * @param notification model with data
     */
    @Override
    public void bind(GroupRemovedInAppNotificationModel notification) {
        setLayout(notification.group);
    }

    public void setLayout(Group group) {
        // With no group nothing is written, so the header keeps whatever it showed before.
        if (group == null)
            return;

        // The string resource is formatted with the group's display name.
        String message = String.format(itemView.getContext().getString(R.string.group_removed), group.getDisplayName());
        Spannable wordtoSpan = new SpannableString(message);
        // Bolds the first name-length characters, which match the name only when the format string
        // starts with it.
        wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, group.getDisplayName().length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textViewHeader.setText(wordtoSpan);
    }


}
