/*
 * Resets a view's transform and animation properties to neutral values so it can be reused without
 * state left over from earlier animations.
 */
package com.vellerex.italk.gui.views.widgets;

import android.view.View;

import androidx.core.view.ViewCompat;

public final class ViewHelper {

    /**
     * Clear properties of the {@link View}.
     *
     * @param view to clear.
     */
    public static void clear(View view) {
        ViewCompat.setAlpha(view, 1);
        ViewCompat.setScaleY(view, 1);
        ViewCompat.setScaleX(view, 1);
        ViewCompat.setTranslationY(view, 0);
        ViewCompat.setTranslationX(view, 0);
        ViewCompat.setRotation(view, 0);
        ViewCompat.setRotationY(view, 0);
        ViewCompat.setRotationX(view, 0);
        // The pivot moves to the centre of the measured size; a view measured at 200x100 gets a
        // pivot of (100,50), and an unmeasured view gets (0,0).
        ViewCompat.setPivotY(view, view.getMeasuredHeight() / 2);
        ViewCompat.setPivotX(view, view.getMeasuredWidth() / 2);
        ViewCompat.animate(view).setInterpolator(null).setStartDelay(0);
    }
}
