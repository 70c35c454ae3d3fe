package com.vellerex.italk.contacts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;
import com.vellerex.italk.gui.fragments.TalkFragment;

import org.robolectric.shadows.ShadowPopupMenu;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Finding what a screen shows, for the contacts tests. */
final class Screens {

    private Screens() {
    }

    /** The first shown view under root that matches. */
    static View find(View root, Predicate<View> match) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown text view under root whose text is exactly text. */
    static TextView text(View root, String text) {
        return (TextView) find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The nearest ancestor of view (or view itself) that is clickable. */
    static View clickable(View view) {
        while (view != null && !view.isClickable()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The added fragment with the tag, searched through every child fragment manager. */
    static Fragment fragment(FragmentManager manager, String tag) {
        for (Fragment fragment : manager.getFragments()) {
            if (tag.equals(fragment.getTag())) {
                return fragment;
            }
            if (fragment.isAdded()) {
                Fragment found = fragment(fragment.getChildFragmentManager(), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether a drawable state holds the given state attribute. */
    static boolean has(int[] states, int state) {
        for (int s : states) {
            if (s == state) {
                return true;
            }
        }
        return false;
    }

    /** Address book (main tab), contact tab tabIndex, tap on the contact: its talk screen opens. */
    static void openTalk(AppRun run, StartActivity_ start, int tabIndex, String name) {
        View root = start.getWindow().getDecorView();
        showContacts(run, start, tabIndex, name);
        clickable(text(root, name)).performClick();
        assertTrue(until(run, () -> fragment(start.getSupportFragmentManager(), TalkFragment.TAG) != null, 5000));
        run.settle(500);
    }

    /** Address book (main tab), contact tab tabIndex, until the named contact shows. */
    static void showContacts(AppRun run, StartActivity_ start, int tabIndex, String name) {
        View root = start.getWindow().getDecorView();
        if (fragment(start.getSupportFragmentManager(), TalkFragment.TAG) != null) {
            start.findViewById(R.id.imageViewArrowBack).performClick();
        }
        ((TabHost) start.findViewById(R.id.tabHost)).setCurrentTabByTag(StartActivity_.MainTabs.contacts.name());
        assertTrue(until(run, () -> text(root, "Contacts and groups") != null, 5000));
        ((TabLayout) start.findViewById(R.id.tabLayoutContactsType)).getTabAt(tabIndex).view.performClick();
        assertTrue(AppRun.describe(start), until(run, () -> text(root, name) != null, 10000));
    }

    /** The user picks the item of the popup menu shown last. */
    static void chooseMenuItem(int itemId) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(menu != null && menu.getMenu().findItem(itemId).isVisible());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    /** Lets the app run until the condition holds, for at most millis. */
    static boolean until(AppRun run, BooleanSupplier condition, long millis) {
        for (long passed = 0; passed < millis && !condition.getAsBoolean(); passed += 250) {
            run.settle(250);
        }
        return condition.getAsBoolean();
    }
}
