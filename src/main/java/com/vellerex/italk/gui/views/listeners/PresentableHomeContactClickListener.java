/*
 * Reports taps and long presses on a PTT home contact item; long presses also pass the pressed
 * view.
 */
package com.vellerex.italk.gui.views.listeners;

import android.view.View;

import com.vellerex.italk.gui.models.UIPttHomeContactModel;

public interface PresentableHomeContactClickListener {

    void onContactClick(UIPttHomeContactModel model);
    void onContactLongClick(UIPttHomeContactModel model, View view);

}
