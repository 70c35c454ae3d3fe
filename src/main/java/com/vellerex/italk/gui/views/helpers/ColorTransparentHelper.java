package com.vellerex.italk.gui.views.helpers;

import android.graphics.Color;

public class ColorTransparentHelper {

    /**
     * Replaces the color's alpha with the given fraction of full opacity, 0 transparent to 1
     * opaque. For example, opaque black with 0.5f gives 0x80000000 (alpha 127 after rounding down
     * 127.5).
     */
    public static int getColorWithAlpha(int color, float alpha) {
        int alphaValue = (int) (255 * alpha);
        return Color.argb(alphaValue, Color.red(color), Color.green(color), Color.blue(color));
    }
}
