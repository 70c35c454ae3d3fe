/*
 * Carries two settings snapshots, the one before a change and the one after, in public final
 * fields set once by the constructor.
 */
package com.vellerex.italk.service.generalService.events;

import com.vellerex.italk.service.models.AppSettings;

public class AppSettingsChangedEvent {
    public final AppSettings OldSettingsModel;
    public final AppSettings NewSettingsModel;

    public AppSettingsChangedEvent(AppSettings oldSettingsModel, AppSettings newSettingsModel) {
        OldSettingsModel = oldSettingsModel;
        NewSettingsModel = newSettingsModel;
    }
}
