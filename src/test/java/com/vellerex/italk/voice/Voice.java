package com.vellerex.italk.voice;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.events.UIContactPttStateChangedEvent;
import com.vellerex.italk.gui.activities.StartActivity_;
import com.vellerex.italk.gui.views.widgets.PttButton;

import org.robolectric.shadows.ShadowLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Test helpers of the voice jobs: sign-in, finding and touching views, waiting on conditions. */
public final class Voice {

    static final String ALICE = "356938035643801";

    private Voice() {
    }

    /** alice's device, signed in from the launcher, on the PTT home. */
    static AppRun signedIn() {
        if (Boolean.getBoolean("voice.log")) {
            ShadowLog.stream = System.out;
        }
        AppRun run = new AppRun().grantPermissions().deviceOf(ALICE);
        run.launch();
        if (run.waitFor(StartActivity_.class, 30000) == null) {
            throw new AssertionError("not signed in: " + AppRun.describe(run.current()));
        }
        return run;
    }

    /** The contacts tab of the main screen, on its tab tabIndex, until name shows. */
    static void showContacts(AppRun run, int tabIndex, String name) {
        Activity start = run.current();
        ((TabHost) start.findViewById(R.id.tabHost)).setCurrentTabByTag(StartActivity_.MainTabs.contacts.name());
        run.settle(500);
        ((TabLayout) start.findViewById(R.id.tabLayoutContactsType)).getTabAt(tabIndex).view.performClick();
        if (!until(run, 20000, () -> text(start.getWindow().getDecorView(), name) != null)) {
            throw new AssertionError("no \"" + name + "\" on " + AppRun.describe(start));
        }
    }

    /** Runs until cond holds, for at most millis; true when it held. */
    static boolean until(AppRun run, long millis, BooleanSupplier cond) {
        for (long passed = 0; passed < millis; passed += 100) {
            if (cond.getAsBoolean()) {
                return true;
            }
            run.settle(100);
        }
        return cond.getAsBoolean();
    }

    /** The first visible view under root showing text. */
    static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = text(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list row showing text (a row of a RecyclerView, not a header naming it too). */
    static void tap(Activity screen, String text) {
        View row = row(screen.getWindow().getDecorView(), text);
        if (row == null) {
            throw new AssertionError("no row \"" + text + "\" on " + AppRun.describe(screen));
        }
        row.performClick();
    }

    /** Taps what shows text: its nearest clickable ancestor (or itself). */
    static void click(Activity screen, String text) {
        View v = text(screen.getWindow().getDecorView(), text);
        while (v != null && !v.isClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            throw new AssertionError("nothing to tap at \"" + text + "\" on " + AppRun.describe(screen));
        }
        v.performClick();
    }

    private static View row(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (text(list.getChildAt(i), text) != null) {
                    return list.getChildAt(i);
                }
            }
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = row(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first visible PTT button of the screen. */
    static PttButton pttButton(Activity screen) {
        return find(screen.getWindow().getDecorView(), PttButton.class);
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger down (true) or up (false) on the centre of the PTT button. */
    static void touch(PttButton button, boolean down) {
        View centre = button.findViewById(R.id.pttCenterButtonContainer);
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, down ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 1, 1, 0);
        centre.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * A hardware key going down or up, as Android delivers it to the focused window: its root view
     * (which hands it to the activity first).
     */
    static void key(Activity screen, int keyCode, int action) {
        long now = SystemClock.uptimeMillis();
        screen.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(now, now, action, keyCode, 0));
    }

    /** The PTT states the app told its screens, as "contact:State", oldest first. */
    public static final class PttStates {
        final List<String> seen = new CopyOnWriteArrayList<>();

        PttStates() {
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void onEvent(UIContactPttStateChangedEvent e) {
            seen.add(e.getContactId() + ":" + e.getState());
        }
    }
}
