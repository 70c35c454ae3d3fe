/*
 * Shared steps for the settings tests: sign in on a known device and wait for the home screen,
 * open the account screen, tap views and dialog items, fake a network change, and poll for a
 * condition or a shown fragment. Each tap and pick is followed by a settle of the app's run, so
 * posted work takes effect before the caller checks the screen.
 */
package com.vellerex.italk.settings;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;
import com.vellerex.italk.gui.fragments.AccountDetailsFragment;

import java.util.function.BooleanSupplier;

/** Helpers of the settings-area tests: sign in from the launcher, find shown fragments, tap. */
final class Screens {

    static final String ALICE_IMEI = "356938035643801";

    private Screens() {
    }

    /**
     * Grants permissions, sets the device identity, launches, and waits up to 30 seconds for the
     * home activity. If it never shows, the failure message describes whatever screen is current
     * instead.
     */
    static AppRun signedIn() {
        AppRun run = new AppRun().grantPermissions().deviceOf(ALICE_IMEI);
        run.launch();
        StartActivity_ start = run.waitFor(StartActivity_.class, 30000);
        assertNotNull("signed in: " + AppRun.describe(run.current()), start);
        return run;
    }

    /** Taps the account image of the home screen and waits for the account screen. */
    static AccountDetailsFragment openAccount(AppRun run) {
        tap(run, run.current().findViewById(R.id.accountImageFrameLayout));
        return waitFragment(run, AccountDetailsFragment.class, 5000);
    }

    /** Seven taps on the account image, then the settings password: the app settings entry shows. */
    static void unlockAppSettings(AppRun run, View accountPage) {
        // The seven clicks go straight to performClick with no settle between them; one settle
        // afterwards lets the password dialog appear.
        for (int i = 0; i < 7; i++) {
            accountPage.findViewById(R.id.imageViewContact).performClick();
        }
        run.settle(300);
        androidx.appcompat.app.AlertDialog password = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) password.findViewById(R.id.TextViewPassword)).setText(run.app.getString(R.string.settings_password));
        tap(run, password.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
    }

    static void tap(AppRun run, View view) {
        // Fails with a plain message when the view was not found, instead of a
        // NullPointerException.
        assertNotNull("view to tap", view);
        view.performClick();
        run.settle(300);
    }

    /** Taps the back arrow of the page's tool bar. */
    static void toolbarBack(AppRun run, Fragment page) {
        androidx.appcompat.widget.Toolbar bar = page.getView().findViewById(R.id.toolBar);
        // The first ImageButton child of the tool bar is taken as its navigation arrow.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof android.widget.ImageButton) {
                tap(run, bar.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no back arrow");
    }

    /** Picks the item with that text in an open single-choice list dialog. */
    static void choose(AppRun run, androidx.appcompat.app.AlertDialog dialog, String text) {
        android.widget.ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by their String.valueOf text, so the label must equal the adapter
            // item's string form exactly.
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                run.settle(300);
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** The device loses its network (up=false) or gets Wi-Fi back, as Android reports it. */
    static void network(AppRun run, boolean up) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager)
                run.app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.shadows.ShadowConnectivityManager shadow = org.robolectric.Shadows.shadowOf(manager);
        // Sets a connected Wi-Fi network info when up, or no active network when down; the
        // broadcast then tells receivers to read it again.
        shadow.setActiveNetworkInfo(up ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0,
                true, android.net.NetworkInfo.State.CONNECTED) : null);
        run.app.sendBroadcast(new android.content.Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        run.settle(100);
    }

    /**
     * Checks the condition, then settles 100 ms, until the time is used up, then checks once more.
     * For 250 ms it checks at 0, 100 and 200, settles 300 ms in all, and makes a final check; with
     * 0 it checks once and does not wait.
     */
    static boolean until(AppRun run, long millis, BooleanSupplier condition) {
        for (long passed = 0; passed < millis; passed += 100) {
            if (condition.getAsBoolean()) {
                return true;
            }
            run.settle(100);
        }
        return condition.getAsBoolean();
    }

    static <T extends Fragment> T waitFragment(AppRun run, Class<T> type, long millis) {
        // The polling result is ignored; the fragment is looked up again and asserted, so a
        // timeout fails with the current screen described.
        until(run, millis, () -> find(run.current(), type) != null);
        T fragment = find(run.current(), type);
        assertNotNull(type.getSimpleName() + " shown: " + AppRun.describe(run.current()), fragment);
        return fragment;
    }

    /** The resumed fragment of that type, anywhere in the activity's fragment tree. */
    static <T extends Fragment> T find(Activity activity, Class<T> type) {
        if (!(activity instanceof FragmentActivity)) {
            return null;
        }
        return find(((FragmentActivity) activity).getSupportFragmentManager(), type);
    }

    /**
     * Searches depth first: each fragment is tested, then its child fragments, before the next
     * sibling. Only resumed fragments match, so one that is present but not resumed is skipped.
     */
    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isResumed()) {
                return type.cast(fragment);
            }
            T inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
