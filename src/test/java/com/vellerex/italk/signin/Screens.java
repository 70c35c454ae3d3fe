package com.vellerex.italk.signin;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What the sign-in tests read from and do on the screen. */
final class Screens {

    private Screens() {
    }

    /** Waits until the view is shown on the screen on top, for at most millis; null if it never is. */
    static <T extends View> T waitForView(AppRun run, int id, long millis) {
        for (long passed = 0; ; passed += 100) {
            Activity now = run.current();
            View view = now == null ? null : now.findViewById(id);
            if (view != null && view.isShown()) {
                @SuppressWarnings("unchecked") T found = (T) view;
                return found;
            }
            if (passed >= millis) {
                return null;
            }
            run.settle(100);
        }
    }

    /**
     * Waits (30 s at most) until the main screen on top lists the groups. The organisation profile
     * that comes with them recreates the screen, so the one on top is read each time.
     */
    static boolean mainScreenWithGroups(AppRun run) {
        for (int i = 0; i < 120; i++) {
            if (run.current() instanceof StartActivity_ && AppRun.describe(run.current()).contains("Operations")) {
                return true;
            }
            run.settle(250);
        }
        return false;
    }

    static void type(AppRun run, int id, String text) {
        TextView field = waitForView(run, id, 5000);
        field.performClick();
        field.setText(text);
        run.settle(100);
    }

    static void click(AppRun run, int id) {
        View view = waitForView(run, id, 5000);
        view.performClick();
        run.settle(100);
    }

    /** Waits until a shown dialog has the text, for at most millis; the dialog or null. */
    static Dialog waitForDialog(AppRun run, String text, long millis) {
        for (long passed = 0; ; passed += 100) {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                    return dialog;
                }
            }
            if (passed >= millis) {
                return null;
            }
            run.settle(100);
        }
    }

    /** Taps a button of an AlertDialog of either kind (platform or AppCompat). */
    static void press(AppRun run, Dialog dialog, int which) {
        View button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        run.settle(200);
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText() != null) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
