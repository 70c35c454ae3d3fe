/*
 * Receives taps and long presses on home contacts, with the pressed view on long press, and taps
 * on the add-home-contact control.
 */
package com.vellerex.italk.gui.views.listeners;

import android.view.View;

import com.vellerex.italk.gui.models.HomeContact;

public interface PttHomeClickListener {

    void onHomeContactClick(HomeContact homeContact);
    void onHomeContactLongClick(HomeContact homeContact, View view);
    void onAddHomeContactClick();

}
