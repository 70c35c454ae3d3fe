package com.vellerex.italk.gui.views.holders.inAppDrawerNotificationHolders;

import android.view.View;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.models.inAppNotificationDrawerModels.PriorityInAppNotificationModel;
import com.vellerex.italk.gui.views.holders.BaseInAppNotificationViewHolder;
import com.vellerex.italk.gui.views.listeners.NotificationInDrawerCloseClickListener;

/**
 * ViewHolder for bind priority notification
 */
public class PriorityInAppNotificationViewHolder extends BaseInAppNotificationViewHolder<PriorityInAppNotificationModel> {
    /**
     * Uses only the shared close listener, so tapping the item does nothing here.
     */
    public PriorityInAppNotificationViewHolder(NotificationInDrawerCloseClickListener closeClickListener, View itemView) {
        super(closeClickListener, itemView);
    }

    /**
     * This method  get notification model and set the data to the view
     * @param priorityInAppNotificationModel model with data
     */
    @Override
    public void bind(PriorityInAppNotificationModel priorityInAppNotificationModel) {
        // The model carries nothing used here; the content is always the same.
        setLayout();
    }

    /**
     * This method set the notification layout for priority message
     */
    public void setLayout() {
        textViewHeader.setText(R.string.priority_interuption);
        // The header is set visible and orange on every bind, so it never depends on earlier state
        // of the view.
        textViewHeader.setTextColor(itemView.getContext().getResources().getColor(R.color.interrupted_orange));
        textViewHeader.setVisibility(View.VISIBLE);
        imageViewActionType.setImageResource(R.drawable.notification_priority);

        textViewSubHeader.setText(textViewHeader.getContext().getString(R.string.transmission_has_stopped));
    }

}
