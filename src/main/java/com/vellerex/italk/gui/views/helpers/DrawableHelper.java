package com.vellerex.italk.gui.views.helpers;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class DrawableHelper {

    /**
     * Tints every given image with the color. Null image views are skipped.
     */
    public static void setImagesColor(int color, ImageView... imageViews) {
        if (imageViews == null) {
            return;
        }
        for (ImageView imageView : imageViews) {
            if (imageView != null) {
                imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Lets the drawable mirror itself in a right-to-left layout, as a back arrow must. Null is
     * ignored.
     */
    public static void setDrawableAutoMirorr(Drawable drawable) {
        if (drawable != null) {
            drawable.setAutoMirrored(true);
        }
    }
}
