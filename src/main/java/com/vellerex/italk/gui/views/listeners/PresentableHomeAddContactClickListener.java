/*
 * Reports a tap on the control for adding a home contact.
 */
package com.vellerex.italk.gui.views.listeners;

public interface PresentableHomeAddContactClickListener {
    void onAddContactClick();
}
