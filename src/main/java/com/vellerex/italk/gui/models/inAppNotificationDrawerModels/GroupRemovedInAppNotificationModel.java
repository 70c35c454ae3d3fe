/*
 * Drawer model saying that a group was removed. It carries only the group reference, and its view
 * type is the groupRemoved ordinal.
 */
package com.vellerex.italk.gui.models.inAppNotificationDrawerModels;

import com.vellerex.italk.gui.views.widgets.InAppNotificationsDrawer;
import com.pelberen.sdk.models.contacts.Group;

public class GroupRemovedInAppNotificationModel extends BaseInAppNotificationModel {

    public Group group;
    public GroupRemovedInAppNotificationModel(Group group) {

        this.group = group;
    }

    @Override
    public int getViewType() {

        return InAppNotificationsDrawer.NotificationsType.groupRemoved.ordinal();
    }
}
