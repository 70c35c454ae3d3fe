/*
 * Passes the view holder of an in-app notification whose close control was tapped to the host.
 */
package com.vellerex.italk.gui.views.listeners;

import com.vellerex.italk.gui.views.holders.BaseInAppNotificationViewHolder;

public interface NotificationInDrawerCloseClickListener {

    void onCloseClick(BaseInAppNotificationViewHolder viewHolder);

}
