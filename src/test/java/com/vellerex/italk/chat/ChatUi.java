/*
 * Gathers the helpers that the chat tests share. They give bob a second XMPP connection to the
 * same server, and they find, tap and long-press views by their shown text. They also look up
 * fragments and wait on conditions while AppRun lets time pass. Each wait calls run.settle between
 * checks, and when time runs out it throws an AssertionError with the screen's description.
 */
package com.vellerex.italk.chat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;
import com.vellerex.italk.gui.views.widgets.controlsPanelView.ControlButtonType;
import com.vellerex.italk.gui.views.widgets.controlsPanelView.ControlsPanelView;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPopupMenu;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/** Helpers of the chat job tests: the far side's own XMPP connection and taps on shown texts. */
final class ChatUi {

    private ChatUi() {
    }

    /** Signs a user of the data file in on an XMPP connection of its own, as another device would. */
    static XMPPTCPConnection farSide(String user, String password) throws Exception {
        Properties endpoints = new Properties();
        try (FileInputStream in = new FileInputStream("stubs/server/run/endpoints.properties")) {
            endpoints.load(in);
        }
        // The port is what follows the last colon of pref_messaging_url; for "host:5222" the
        // greedy ".*:" leaves "5222".
        int port = Integer.parseInt(endpoints.getProperty("pref_messaging_url").replaceAll(".*:", ""));
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(endpoints.getProperty("stub.xmpp_domain")).setHost("localhost").setPort(port)
                .setUsernameAndPassword(user, password).setResource("far")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        // Connects and logs in at once, throwing if either fails, so the caller gets a signed-in
        // connection.
        connection.connect().login();
        return connection;
    }

    /**
     * Opens the chat with a user as alice does: address book, users tab, tap on the user, then the
     * chat button of the talk screen. Returns when the message field shows.
     */
    static void openUserChat(AppRun run, StartActivity_ start, String name) {
        ((TabHost) start.findViewById(R.id.tabHost)).setCurrentTabByTag(StartActivity_.MainTabs.contacts.name());
        if (!until(run, 5000, () -> start.findViewById(R.id.tabLayoutContactsType) != null)) {
            throw new AssertionError(AppRun.describe(start));
        }
        ((TabLayout) start.findViewById(R.id.tabLayoutContactsType)).getTabAt(2).view.performClick();
        if (!until(run, 15000, () -> shows(start, name))) {
            throw new AssertionError(AppRun.describe(start));
        }
        View row = texts(start.getWindow().getDecorView(), name).get(0);
        // The text view is often not clickable itself, so the click goes to its nearest clickable
        // parent, the row.
        while (!row.isClickable()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // The chat button exists only once the talk screen for the user shows its controls panel.
        if (!until(run, 10000, () -> {
            ControlsPanelView controls = start.findViewById(R.id.controlsPanel);
            return controls != null && controls.isShown() && controls.isControlButtonExist(ControlButtonType.CHAT);
        })) {
            throw new AssertionError(AppRun.describe(start));
        }
        ((ControlsPanelView) start.findViewById(R.id.controlsPanel)).getActionControlButton(ControlButtonType.CHAT).performClick();
        if (!until(run, 15000, () -> start.findViewById(R.id.messageEditText) != null)) {
            throw new AssertionError(AppRun.describe(start));
        }
    }

    /** The shown views whose text is the given one. */
    static List<TextView> texts(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    private static void collect(View view, String text, List<TextView> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Compares after trimming, and a view with null text reads as "null".
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            found.add((TextView) view);
        }
        // An invisible view's whole subtree is skipped, since the return above comes before its
        // children.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    static boolean shows(Activity activity, String text) {
        return !texts(activity.getWindow().getDecorView(), text).isEmpty();
    }

    /** Long-presses a shown text and picks an item of the popup menu that opens. */
    static void longPressAndPick(Activity activity, String text, int itemId) {
        longPress(activity, text);
        // Takes the popup that Robolectric last opened, which is the one the long press opened,
        // and calls its listener directly with the chosen item.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    /** Long-presses a shown text, on the nearest view that takes long clicks. */
    static void longPress(Activity activity, String text) {
        List<TextView> found = texts(activity.getWindow().getDecorView(), text);
        if (found.isEmpty()) {
            throw new AssertionError("no \"" + text + "\" shown on " + AppRun.describe(activity));
        }
        View view = found.get(0);
        // Climbs until a view takes long clicks or the parent is no longer a View.
        while (!view.isLongClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performLongClick();
    }

    /** An added fragment of a class, at any depth, or null. */
    static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            // Depth-first search in which only added fragments match, and only added fragments
            // have their children searched.
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
            T found = fragment.isAdded() ? find(fragment.getChildFragmentManager().getFragments(), type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The condition is checked before each 200 ms settle and once more at the end. With 5000, that
     * is up to 25 settles and 26 checks.
     */
    static boolean until(AppRun run, long millis, BooleanSupplier condition) {
        for (long passed = 0; passed < millis; passed += 200) {
            if (condition.getAsBoolean()) {
                return true;
            }
            run.settle(200);
        }
        return condition.getAsBoolean();
    }
}
