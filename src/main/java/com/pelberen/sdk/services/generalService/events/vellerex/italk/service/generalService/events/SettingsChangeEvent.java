/*
 * Immutable event that carries a SettingsModel in the public final field NewSettingsModel,
 * assigned once by the constructor.
 */
package com.pelberen.sdk.services.generalService.events.vellerex.italk.service.generalService.events;

import com.pelberen.sdk.models.SettingsModel;

public class SettingsChangeEvent {
    public final SettingsModel NewSettingsModel;

    public SettingsChangeEvent(SettingsModel newSettingsModel) {
        this.NewSettingsModel = newSettingsModel;
    }
}
