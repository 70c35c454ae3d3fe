/*
 * Receives taps on a group's expiration notification and on its edit control.
 */
package com.vellerex.italk.gui.views.listeners;

import com.pelberen.sdk.models.contacts.Group;

public interface GroupExpirationNotificationListener {

    void onGroupExpirationNotificationClick(Group group);
    void onEditClick(Group group);

}
