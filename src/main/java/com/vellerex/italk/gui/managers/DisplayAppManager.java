/*
 * Keeps the app's display settings (night-mode choice, primary theme color and organization logo
 * path) in a private SharedPreferences file and applies them. afterInject must run only after
 * context and the key strings are set. It loads the stored color, mode and logo path, then pushes
 * the mode to AppCompatDelegate. Later, setDisplayMode saves and applies a user choice. An
 * organization-profile event stores a new color and logo, and stops that event from reaching
 * lower-priority subscribers when neither has changed.
 */
package com.vellerex.italk.gui.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.events.UIOrganizationProfileLoadedEvent;
import com.vellerex.italk.gui.views.helpers.ThemeColorsHelper;
import com.vellerex.italk.service.models.DisplayMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DisplayAppManager
{

    /**
     * Preference keys stay null until they are assigned from outside, so every read and write here
     * depends on them being filled before afterInject runs.
     */
    String key_pref_display_mode;
    String key_pref_primary_color;
    String key_pref_app_logo_path;

    SettingsManager settingsManager;

    /**
     * The read methods reopen this handle every time, while the write methods open it only if it
     * is still null.
     */
    SharedPreferences displayAppSharedPreferencesFileKey;
    /**
     * Follows the system until a stored mode is read.
     */
    DisplayMode displayMode = DisplayMode.System_default;
    private String appLogoPath;



    Context context;

    public DisplayAppManager() {
        // The subscription starts in the constructor, before context and the keys have been
        // assigned.
        EventBus.getDefault().register(this);
    }

    public void afterInject()
    {

        readAppPrimaryColor();
        readDisplayMode();
        readAppLogoPath();
        // Applying the mode after the reads lets a stored choice take effect at startup; with
        // nothing stored, the System_default mode is applied.
        updateDisplayMode(displayMode);
    }



    private void readDisplayMode()
    {
        displayAppSharedPreferencesFileKey = context.getSharedPreferences(context.getString(R.string.DisplayAppSharedPreferencesFileKey), Context.MODE_PRIVATE);
        if(displayAppSharedPreferencesFileKey != null && displayAppSharedPreferencesFileKey.contains(key_pref_display_mode)) {
            // The mode is stored as a decimal string, so a stored "1" becomes 1 and is mapped
            // through DisplayMode.fromValue; a non-numeric string would make parseInt throw.
            displayMode = DisplayMode.fromValue(Integer.parseInt(displayAppSharedPreferencesFileKey.getString(key_pref_display_mode, "0")));
        }
    }

    private void updateDisplayMode(DisplayMode displayMode)
    {
        // A null mode leaves the current night-mode setting untouched.
        if(displayMode == null)
            return;

        // Each listed enum case maps onto one AppCompatDelegate night mode; a value not listed
        // leaves the night mode as it was.
        switch (displayMode)
        {
            case System_default: {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
            }
            case Light: {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

                break;
            }
            case Dark: {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

                break;
            }
        }
    }


    private void writeAppPrimaryColor(String primaryColor)
    {
        if(displayAppSharedPreferencesFileKey == null)
            displayAppSharedPreferencesFileKey = context.getSharedPreferences(context.getString(R.string.DisplayAppSharedPreferencesFileKey), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = displayAppSharedPreferencesFileKey.edit();
        // A null color is stored as an empty string, so a later read returns "" rather than null
        // and the key counts as present.
        editor.putString(key_pref_primary_color, primaryColor == null ? "" : primaryColor);
        // commit writes synchronously and blocks until the file is saved.
        editor.commit();
    }

    private void readAppPrimaryColor()
    {
        displayAppSharedPreferencesFileKey = context.getSharedPreferences(context.getString(R.string.DisplayAppSharedPreferencesFileKey), Context.MODE_PRIVATE);
        if(displayAppSharedPreferencesFileKey != null && displayAppSharedPreferencesFileKey.contains(key_pref_primary_color)) {
            // Only a stored key overrides the helper's color; when nothing is stored, the helper
            // keeps its current value.
            ThemeColorsHelper.setPrimaryColor(displayAppSharedPreferencesFileKey.getString(key_pref_primary_color, null));
        }
    }


    private void writeAppLogoPath(String appLogoPath)
    {
        if(displayAppSharedPreferencesFileKey == null)
            displayAppSharedPreferencesFileKey = context.getSharedPreferences(context.getString(R.string.DisplayAppSharedPreferencesFileKey), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = displayAppSharedPreferencesFileKey.edit();
        editor.putString(key_pref_app_logo_path, appLogoPath == null ? "" : appLogoPath);
        editor.commit();
    }

    private void readAppLogoPath()
    {
        displayAppSharedPreferencesFileKey = context.getSharedPreferences(context.getString(R.string.DisplayAppSharedPreferencesFileKey), Context.MODE_PRIVATE);
        if(displayAppSharedPreferencesFileKey != null && displayAppSharedPreferencesFileKey.contains(key_pref_primary_color)) {
            // The value goes into the in-memory field that getAppLogoPath returns.
            appLogoPath = displayAppSharedPreferencesFileKey.getString(key_pref_app_logo_path, null);
        }
    }


    public void setDisplayMode(DisplayMode displayMode)
    {
        if(displayAppSharedPreferencesFileKey == null)
            displayAppSharedPreferencesFileKey = context.getSharedPreferences(context.getString(R.string.DisplayAppSharedPreferencesFileKey), Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = displayAppSharedPreferencesFileKey.edit();
        // The enum's int value is saved as a string, matching the way readDisplayMode parses it
        // back.
        editor.putString(key_pref_display_mode, Integer.toString(displayMode.get()));
        editor.commit();

        this.displayMode = displayMode;
        // Saving before applying means the choice survives a restart as well as taking effect now.
        updateDisplayMode(displayMode);
    }

    public DisplayMode getDisplayMode()
    {
        return displayMode;
    }

    /**
     * For System_default this reads the night bits of the context's current uiMode:
     * UI_MODE_NIGHT_YES gives true, while NO or undefined gives false. Dark always gives true and
     * Light always gives false.
     */
    public boolean isDarkModeDisplay()
    {
        switch (displayMode)
        {
            case System_default: {
                Configuration configuration = context.getResources().getConfiguration();

                // The mask keeps only the night-mode bits of uiMode and drops the other bits.
                int nightMode = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
                switch (nightMode) {
                    case Configuration.UI_MODE_NIGHT_YES:
                        return true;

                }
                break;
            }
            case Dark: {
                return true;
            }
        }

        return false;
    }

    public String getAppLogoPath()
    {
        return appLogoPath;
    }

    /**
     * Priority 10 makes this handler run before default-priority subscribers, which is what lets
     * it cancel delivery to them.
     */
    @Subscribe(priority = 10)
    public void onEvent(UIOrganizationProfileLoadedEvent uiOrganizationProfileLoadedEvent)
    {
        // check data valid
        if(uiOrganizationProfileLoadedEvent.organizationProfile == null)
            return;

        // The new color is written to preferences before the old one is sampled, but that sample
        // comes from the helper, which still holds the previous color.
        writeAppPrimaryColor(uiOrganizationProfileLoadedEvent.organizationProfile.getColor());
        // The comparison uses the helper's resolved int color, so two differently written strings
        // that give the same color count as unchanged.
        int oldPrimaryColor =  ThemeColorsHelper.getPrimaryColor(context);
        ThemeColorsHelper.setPrimaryColor(uiOrganizationProfileLoadedEvent.organizationProfile.getColor());
        writeAppLogoPath(uiOrganizationProfileLoadedEvent.organizationProfile.getLogoPath());
        // The old path is captured before it is overwritten so that the change test below has both
        // values.
        String oldAppLogoPath = appLogoPath;
        appLogoPath = uiOrganizationProfileLoadedEvent.organizationProfile.getLogoPath();


        // nothing changed, so lower-priority subscribers need not be notified
        if (oldPrimaryColor == ThemeColorsHelper.getPrimaryColor(context) && TextUtils.equals(oldAppLogoPath,appLogoPath)) {
            // Cancelling works because the default posting thread mode is used; TextUtils.equals
            // also treats two null paths as equal.
            EventBus.getDefault().cancelEventDelivery(uiOrganizationProfileLoadedEvent);
        }

    }



}
