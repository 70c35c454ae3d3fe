package com.vellerex.italk.gui.views.helpers;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Features that need room on the screen. On a small screen, such as that of a rugged push-to-talk
 * handset, messaging and push-to-video are not offered.
 */
public class ScreenSizeHelper {

    public static boolean isMessagingEnabledByScreenSize(Context context) {
        return !isSmallScreen(context);
    }

    public static boolean isPtvEnabledByScreenSize(Context context) {
        return !isSmallScreen(context);
    }

    private static boolean isSmallScreen(Context context) {
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL;
    }
}
