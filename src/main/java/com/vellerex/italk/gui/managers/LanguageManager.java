/*
 * Decides which language the UI shows and applies it to a context's resources. The choice comes
 * from the settings model when one is set. Otherwise it comes from the device language, matched
 * against a few supported languages, with US English as the fallback. afterInject must run once
 * context and settingsManager are set. After that, settings-change and device-language events
 * recompute the choice and reapply it to the stored context.
 */
package com.vellerex.italk.gui.managers;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import com.vellerex.italk.gui.events.UIDeviceLanguageChangeEvent;
import com.vellerex.italk.gui.events.UISettingsChangedEvent;
import com.vellerex.italk.service.models.LanguageType;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LanguageManager
{
    /**
     * settingsLanguage is the raw user setting and may be Default; displayLanguage is the one
     * actually applied and is never Default.
     */
    LanguageType settingsLanguage = LanguageType.English_US;
    LanguageType displayLanguage = LanguageType.English_US;

    SettingsManager settingsManager;
    Context context;



    public void afterInject()
    {
        if(settingsManager != null && settingsManager.getSettingsModel() != null)
        {
            settingsLanguage = settingsManager.getSettingsModel().getLanguage();
            if(settingsLanguage != LanguageType.Default)
                displayLanguage = settingsLanguage;
            else
                displayLanguage = getDefaultLanguage();
        } else {
            displayLanguage = getDefaultLanguage();
        }

        // Registering last means sticky events that were already posted are delivered now, after
        // settingsLanguage has been read.
        EventBus.getDefault().register(this);
    }

    private LanguageType getDefaultLanguage()
    {
        // The checks run in order and the first prefix match wins; a null context gives null here
        // and so falls back to English_US.
        String deviceLanguage = getDeviceLanguage();

        if(deviceLanguage != null)
        {
            if(deviceLanguage.startsWith(LanguageType.French.getLanguageValue()))
                return LanguageType.French;
            if(deviceLanguage.startsWith(LanguageType.German.getLanguageValue()))
                return LanguageType.German;
            if(deviceLanguage.startsWith(LanguageType.Japanese.getLanguageValue()))
                return LanguageType.Japanese;
            // Hebrew also matches a device language that starts with "he", besides its own value.
            if(deviceLanguage.startsWith(LanguageType.Hebrew.getLanguageValue()) || deviceLanguage.startsWith("he"))
                return LanguageType.Hebrew;
            if(deviceLanguage.startsWith(LanguageType.Portuguese.getLanguageValue()))
                return LanguageType.Portuguese;
        }

        return LanguageType.English_US;
    }

    private String getDeviceLanguage()
    {
        if(context == null)
            return null;

        // Reads the system-wide configuration rather than the app's, so a locale applied through
        // setLanguage does not feed back into this check.
        return Resources.getSystem().getConfiguration().locale.getLanguage();
    }


    public void setLanguage(Context targetContext)
    {
        // The locale is built from the display language's language and country values;
        // Locale.setDefault also changes the process-wide default that isRTL reads.
        Locale locale = new Locale(displayLanguage.getLanguageValue(), displayLanguage.getCountryValue());
        Configuration conf = targetContext.getResources().getConfiguration();

        conf.locale = locale;
        Locale.setDefault(locale);

        setDirection(conf, locale);

        // The new locale and layout direction take effect only once they are pushed to the
        // target's resources here.
        targetContext.getResources().updateConfiguration(conf, targetContext.getResources().getDisplayMetrics());
    }

    public LanguageType getDisplayLanguage()
    {
        return  displayLanguage;
    }

    public boolean isRTL()
    {
        // Follows the process default locale that setLanguage sets, so the answer tracks the last
        // language applied.
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    private void setDirection(Configuration conf, Locale locale)
    {
        conf.setLayoutDirection(locale);
    }

    @Subscribe(sticky = true)
    public void onEvent(UISettingsChangedEvent uiSettingsChangedEvent)
    {
        // An unchanged language returns early, so other settings changes do not reapply the
        // locale.
        if(settingsLanguage == uiSettingsChangedEvent.getNewSettingsModel().getLanguage())
            return;

        settingsLanguage = uiSettingsChangedEvent.getNewSettingsModel().getLanguage();
        if(settingsLanguage != LanguageType.Default)
            displayLanguage = settingsLanguage;
        else
            displayLanguage = getDefaultLanguage();

        setLanguage(context);
    }

    @Subscribe(priority = 10,sticky = true)
    public void onEvent(UIDeviceLanguageChangeEvent uiDeviceLanguageChangeEvent)
    {
        // A fixed user choice is kept, and only the Default setting follows the device language;
        // the locale is reapplied either way.
        if(settingsLanguage == LanguageType.Default)
            displayLanguage = getDefaultLanguage();

        setLanguage(context);
    }


}
