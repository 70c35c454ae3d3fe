/*
 * Common base for drawer notification models: an id, a sticky flag that starts false, and a
 * view-type code.
 */
package com.vellerex.italk.gui.models.inAppNotificationDrawerModels;

public abstract class BaseInAppNotificationModel {
    public String id;
    public boolean isSticky;

    public BaseInAppNotificationModel() {
        isSticky = false;
    }

    public abstract int getViewType();
}
