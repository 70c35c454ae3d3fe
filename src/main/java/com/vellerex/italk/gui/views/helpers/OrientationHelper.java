package com.vellerex.italk.gui.views.helpers;

import android.content.Context;
import android.view.View;

public class OrientationHelper {

    /**
     * True when the context's configuration lays text out right to left, as for Hebrew or Arabic.
     */
    public static boolean isRtlLayout(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
