/*
 * Base row holder for in-app notification entries, generic over the notification type that each
 * subclass binds in bind. The constructor looks up the shared header, sub-header, sub-header icon,
 * action-type icon and close views from the row layout, and wires the close area to the listener.
 * Subclasses can call setContactRoleColorLayout to show or hide a tinted role-color icon beside
 * the sub-header.
 */
package com.vellerex.italk.gui.views.holders;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.listeners.NotificationInDrawerCloseClickListener;

public abstract class BaseInAppNotificationViewHolder<T> extends RecyclerView.ViewHolder{
    private final NotificationInDrawerCloseClickListener closeClickListener;
    protected LinearLayout linearLayoutCloseNotification;
    protected TextView textViewHeader;
    protected TextView textViewSubHeader;
    protected ImageView imageViewSubHeaderIcon;
    protected ImageView imageViewActionType;

    public BaseInAppNotificationViewHolder(NotificationInDrawerCloseClickListener closeClickListener, View itemView) {
        super(itemView);
        this.closeClickListener = closeClickListener;
        linearLayoutCloseNotification = itemView.findViewById(R.id.linearLayoutCloseNotification);
        // The listener receives this holder rather than a bound item, so it has to map the row
        // back to its data itself.
        linearLayoutCloseNotification.setOnClickListener(view -> closeClickListener.onCloseClick(BaseInAppNotificationViewHolder.this));
        imageViewActionType = itemView.findViewById(R.id.imageViewActionType);
        textViewHeader = itemView.findViewById(R.id.textViewHeader);
        textViewSubHeader = itemView.findViewById(R.id.textViewSubHeader);
        imageViewSubHeaderIcon = itemView.findViewById(R.id.imageViewSubHeaderIcon);
    }

    public abstract void bind(T inAppNotification);

    /**
     * Shows the icon only when roleColor parses: "#FF0000" sets the role drawable, tints it red
     * and makes it VISIBLE, while null, empty or an unparsable string leaves it GONE. A missing
     * icon view makes the call do nothing.
     */
    protected void setContactRoleColorLayout(String roleColor) {
        if (imageViewSubHeaderIcon == null) {
            return;
        }
        Boolean canSetIcon  = false;
        if (!TextUtils.isEmpty(roleColor)) {
            imageViewSubHeaderIcon.setImageResource(R.drawable.contact_role_color);
            try {
                int color = Color.parseColor(roleColor);
                imageViewSubHeaderIcon.setColorFilter(color);
                canSetIcon = true;
            } catch (IllegalArgumentException e) {
                //invalid color
            }
        }
        imageViewSubHeaderIcon.setVisibility(canSetIcon ? View.VISIBLE : View.GONE);
    }
}
