/*
 * Drawer model with no data beyond the base id and sticky flag; only its view type sets it apart.
 */
package com.vellerex.italk.gui.models.inAppNotificationDrawerModels;

import com.vellerex.italk.gui.views.widgets.InAppNotificationsDrawer;

public class PriorityInAppNotificationModel extends BaseInAppNotificationModel {
    @Override
    public int getViewType() {
        return InAppNotificationsDrawer.NotificationsType.priority.ordinal();
    }
}
