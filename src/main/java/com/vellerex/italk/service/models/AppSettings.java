/*
 * Extends the library settings model with app-level preferences: notification registration,
 * language, environment type, incoming PTT indication type, and whether to light up the screen
 * when a PTT session starts. The defaults are false, Default, AWS, open_app and false. The copy
 * constructor lets the parent copy its own fields and then copies these five, giving a new object
 * whose enum and flag values match the source.
 */
package com.vellerex.italk.service.models;

import com.vellerex.italk.gui.models.IncomingPttIndicationType;
import com.pelberen.sdk.models.SettingsModel;

public class AppSettings extends SettingsModel {
    private boolean RegNotifications = false;
    private LanguageType Language = LanguageType.Default;
    private EnvironmentType environmentType = EnvironmentType.AWS;
    private IncomingPttIndicationType incomingPttIndicationType = IncomingPttIndicationType.open_app;
    /**
     * A boxed Boolean, so unlike RegNotifications it can hold null through its setter.
     */
    private Boolean lightUpScreenOnPttSessionStart = false;

    public AppSettings(){
        super();
    }

    public AppSettings(AppSettings as){
        // Inherited fields are copied by the parent; only the five fields declared here are copied
        // below.
        super(as);
        this.RegNotifications = as.RegNotifications;
        this.Language = as.Language;
        this.environmentType = as.environmentType;
        this.incomingPttIndicationType = as.incomingPttIndicationType;
        this.lightUpScreenOnPttSessionStart = as.lightUpScreenOnPttSessionStart;
    }

    public boolean isRegNotifications() {
        return RegNotifications;
    }

    public void setRegNotifications(boolean regNotifications) {
        RegNotifications = regNotifications;
    }

    public LanguageType getLanguage() {
        return Language;
    }

    public void setLanguage(LanguageType language) {
        Language = language;
    }

    public EnvironmentType getEnvironmentType() {
        return environmentType;
    }

    public void setEnvironmentType(EnvironmentType environmentType) {
        this.environmentType = environmentType;
    }

    public IncomingPttIndicationType getIncomingPttIndicationType() {
        return incomingPttIndicationType;
    }

    public void setIncomingPttIndicationType(IncomingPttIndicationType incomingPttIndicationType) {
        this.incomingPttIndicationType = incomingPttIndicationType;
    }

    public Boolean getLightUpScreenOnPttSessionStart() {
        return lightUpScreenOnPttSessionStart;
    }

    public void setLightUpScreenOnPttSessionStart(Boolean lightUpScreenOnPttSessionStart) {
        this.lightUpScreenOnPttSessionStart = lightUpScreenOnPttSessionStart;
    }
}
