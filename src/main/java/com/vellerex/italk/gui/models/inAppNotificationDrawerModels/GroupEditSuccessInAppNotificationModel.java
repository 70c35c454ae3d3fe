/*
 * Drawer model for a successful group edit. It stores the group and a minutes value exactly as
 * given, and differs from the group-expiration model only in the view type it reports.
 */
package com.vellerex.italk.gui.models.inAppNotificationDrawerModels;

import com.vellerex.italk.gui.views.widgets.InAppNotificationsDrawer;
import com.pelberen.sdk.models.contacts.Group;

public class GroupEditSuccessInAppNotificationModel extends BaseInAppNotificationModel {

    public Group group;
    public int expirationInMinutes;
    public GroupEditSuccessInAppNotificationModel(Group group, int expirationInMinutes) {

        this.group = group;
        this.expirationInMinutes = expirationInMinutes;
    }

    @Override
    public int getViewType() {

        return InAppNotificationsDrawer.NotificationsType.groupEditSuccess.ordinal();
    }
}
