/*
 * Callbacks through which contact list rows hand user actions, such as open, PTT, location, check
 * and remove, to their host, plus a query that decides whether removing the user's own entry is
 * allowed.
 */
package com.vellerex.italk.gui.views.listeners;

import android.view.View;

import com.vellerex.italk.gui.models.UiContactModel;

public interface ContactActionsListener {

    void onContactRemoved(UiContactModel contact);
    void onContactClick(UiContactModel contact);
    void onContactPttClick(UiContactModel contact);
    void onContactLongClick(UiContactModel contact, View view);
    void onContactLocationClick(UiContactModel contact);
    void onContactChecked(UiContactModel contact, boolean remove);
    void onRemoveMyUser();
    boolean canRemoveMyUser();

}
