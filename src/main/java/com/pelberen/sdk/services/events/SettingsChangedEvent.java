/*
 * Pairs the settings model before and after a change. GeneralService adopts getNewSettingsModel as
 * its current settings when it receives one.
 */
package com.pelberen.sdk.services.events;

import com.pelberen.sdk.models.SettingsModel;

public class SettingsChangedEvent
{

    private final SettingsModel oldSettingsModel;
    private final SettingsModel newSettingsModel;

    public SettingsChangedEvent(SettingsModel oldSettingsModel,SettingsModel newSettingsModel)
    {
        this.oldSettingsModel = oldSettingsModel;
        this.newSettingsModel = newSettingsModel;
    }

    public SettingsModel getOldSettingsModel() {
        return oldSettingsModel;
    }

    public SettingsModel getNewSettingsModel() {
        return newSettingsModel;
    }

}
