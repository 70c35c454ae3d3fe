/*
 * Reports taps and long presses on a contact item; long presses also pass the pressed view.
 */
package com.vellerex.italk.gui.views.listeners;

import android.view.View;

import com.vellerex.italk.gui.models.UiContactModel;

public interface PresentableContactClickListener {

    void onContactClick(UiContactModel model);
    void onContactLongClick(UiContactModel model, View view);

}
