/*
 * Screen-wide actions a host exposes to its views: starting a call, search, settings, logo taps
 * and notification refresh.
 */
package com.vellerex.italk.gui.views.listeners;

public interface GlobalActionsListener {

    void openTalkActivity(String contactId, boolean hasVideo, String locationToCall);
    void onLogoClick();
    boolean isSearching();
    void openGlobalSearch();
    void openGlobalSettings();
    void updateNotificationMessage();

}
