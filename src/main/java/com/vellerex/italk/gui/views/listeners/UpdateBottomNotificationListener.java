/*
 * Asks the host to refresh the notification message it shows.
 */
package com.vellerex.italk.gui.views.listeners;

public interface UpdateBottomNotificationListener {

    void updateNotificationMessage();

}
