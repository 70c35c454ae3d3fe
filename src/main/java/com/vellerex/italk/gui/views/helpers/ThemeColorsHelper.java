package com.vellerex.italk.gui.views.helpers;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.vellerex.italk.R;
import com.vellerex.italk.iTalkApp;

/**
 * The app's primary color: the organization's color once one is set, else the theme's wb_primary.
 */
public class ThemeColorsHelper {

    /**
     * The organization color as given, for example "#1565C0". Null or empty means none.
     */
    private static String primaryColor;

    public static void setPrimaryColor(String color) {
        primaryColor = color;
    }

    /**
     * A color that Color.parseColor rejects falls back to wb_primary, as an empty one does.
     */
    public static int getPrimaryColor(Context context) {
        if (!TextUtils.isEmpty(primaryColor)) {
            try {
                return Color.parseColor(primaryColor);
            } catch (IllegalArgumentException e) {
                // not a color: the default below is used
            }
        }
        // Fields initialised at construction ask before they have a context: the app's is used.
        return ContextCompat.getColor(context != null ? context : iTalkApp.getContext(), R.color.wb_primary);
    }
}
