package com.vellerex.italk.gui.views.helpers;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class WindowManagerHelper {

    /**
     * The width of the activity's display in pixels, without the system decorations.
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    /**
     * True when the display has an on-screen navigation bar: the usable display is then smaller
     * than the real one in width or height.
     */
    public static boolean hasSoftKeys(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        display.getRealMetrics(realDisplayMetrics);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        return (realDisplayMetrics.widthPixels - displayMetrics.widthPixels) > 0
                || (realDisplayMetrics.heightPixels - displayMetrics.heightPixels) > 0;
    }

    /**
     * Hides the soft keyboard of the activity's window. A context that is not an activity, or an
     * activity with no window, is ignored.
     */
    public static void hideKeyboard(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        View view = activity.getCurrentFocus();
        if (view == null && activity.getWindow() != null) {
            view = activity.getWindow().getDecorView();
        }
        if (view == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
