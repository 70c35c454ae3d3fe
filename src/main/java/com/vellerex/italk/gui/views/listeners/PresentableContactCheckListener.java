/*
 * Reports a check action on a contact item to the host.
 */
package com.vellerex.italk.gui.views.listeners;

import com.vellerex.italk.gui.models.UiContactModel;

public interface PresentableContactCheckListener {

    void onContactChecked(UiContactModel model);

}
