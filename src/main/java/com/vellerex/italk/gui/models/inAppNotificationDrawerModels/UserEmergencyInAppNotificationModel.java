/*
 * Drawer model for a user's emergency, holding that user's id and display name as given.
 */
package com.vellerex.italk.gui.models.inAppNotificationDrawerModels;

import com.vellerex.italk.gui.views.widgets.InAppNotificationsDrawer;

public class UserEmergencyInAppNotificationModel extends BaseInAppNotificationModel {

    public String userId;
    public String userDisplayName;

    public UserEmergencyInAppNotificationModel(String userId , String userDisplayName) {
        this.userId = userId;
        this.userDisplayName = userDisplayName;
        // Unlike the other models in this package, this constructor turns isSticky on.
        this.isSticky = true;
    }

    @Override
    public int getViewType() {
        return InAppNotificationsDrawer.NotificationsType.userEmergency.ordinal();
    }
}
