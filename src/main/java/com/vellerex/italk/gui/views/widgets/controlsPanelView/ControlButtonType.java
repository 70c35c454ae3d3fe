/*
 * Button kinds; declaration order sets their left-to-right position in ActionControlsPanel.
 */
package com.vellerex.italk.gui.views.widgets.controlsPanelView;

public enum ControlButtonType {
    NONE,
    HEADSET,
    BLUETOOTH,
    SPEAKER,
    MENU,
    PTT,
    CHAT,
    MAP,
    VIDEO
}
