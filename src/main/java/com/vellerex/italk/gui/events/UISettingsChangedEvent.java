/*
 * Pairs the AppSettings from before and after a change so readers can compare them. The
 * constructor takes the old model first, then the new one, and keeps both references as passed.
 */
package com.vellerex.italk.gui.events;

import com.vellerex.italk.service.models.AppSettings;

public class UISettingsChangedEvent {
    private final AppSettings OldSettingsModel;
    private final AppSettings NewSettingsModel;

    public UISettingsChangedEvent(AppSettings oldSettingsModel, AppSettings newSettingsModel){

        OldSettingsModel = oldSettingsModel;
        NewSettingsModel = newSettingsModel;
    }

    public AppSettings getOldSettingsModel() {
        return OldSettingsModel;
    }

    public AppSettings getNewSettingsModel() {
        return NewSettingsModel;
    }
}
