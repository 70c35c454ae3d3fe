/*
 * Selects two groups together in the address book's groups tab and mutes them with one quick
 * action, then repeats the selection and the same button to unmute them. After each step it checks
 * the mute mark on both rows and alice's mutedGroups as the server keeps them. pickBoth handles
 * the selection, and mutedShown reads one row's mark.
 */
package com.vellerex.italk.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TabHost;

import com.google.android.material.tabs.TabLayout;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/** C2: bulk mute of two groups from the address book's quick actions, then unmute of both. */
@RunWith(RobolectricTestRunner.class)
public class MuteContactsTest {

    @Test
    public void muteAndUnmuteGroupsTogether() throws Exception {
        AppRun run = new AppRun().grantPermissions().deviceOf(Contacts.ALICE_IMEI);
        run.launch();
        StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
        View root = start.getWindow().getDecorView();
        // These waits are not asserted: a timeout only lets the next step run and fail there.
        Screens.until(run, () -> start.getSupportFragmentManager().getFragments().size() > 0, 5000);
        ((TabHost) start.findViewById(R.id.tabHost)).setCurrentTabByTag(StartActivity_.MainTabs.contacts.name());
        Screens.until(run, () -> start.findViewById(R.id.tabLayoutContactsType) != null, 5000);
        ((TabLayout) start.findViewById(R.id.tabLayoutContactsType)).getTabAt(1).view.performClick();
        // Field Video showing means tab 1, the groups list, has rendered.
        assertTrue(Screens.until(run, () -> Screens.text(root, "Field Video") != null, 10000));

        pickBoth(run, root);
        // The same button mutes here and unmutes on the second pass below.
        start.findViewById(R.id.imageViewMute).performClick();
        assertTrue(Screens.until(run, () -> mutedShown(root, "Operations") && mutedShown(root, "Field Video"), 5000));
        // The server's list is compared as a set, so the order of the group ids doesn't matter.
        assertEquals(new HashSet<>(Arrays.asList("ops-ptt", "field-ptv")), new HashSet<>(Contacts.restState("mutedGroups", "alice")));

        pickBoth(run, root);
        start.findViewById(R.id.imageViewMute).performClick();
        assertTrue(Screens.until(run, () -> !mutedShown(root, "Operations") && !mutedShown(root, "Field Video"), 5000));
        // emptyList equals any empty List, so the server must hold no muted group for alice.
        assertEquals(Collections.emptyList(), Contacts.restState("mutedGroups", "alice"));
    }

    /** Long press on Operations (quick actions), then a tap on Field Video's box checks it too. */
    private static void pickBoth(AppRun run, View root) {
        // The long press selects Operations and brings up the quick actions. settle(300) lets them
        // appear before Field Video's box is used.
        Screens.clickable(Screens.text(root, "Operations")).performLongClick();
        run.settle(300);
        View fieldVideo = Screens.clickable(Screens.text(root, "Field Video")).findViewById(R.id.checkBox);
        // The pressed state around the click mimics a touch on the box.
        fieldVideo.setPressed(true);
        fieldVideo.performClick();
        fieldVideo.setPressed(false);
        run.settle(300);
    }

    /**
     * The mark is the row's mute icon, counted only when VISIBLE; a row without that view counts
     * as unmuted.
     */
    private static boolean mutedShown(View root, String name) {
        View row = Screens.clickable(Screens.text(root, name));
        View mark = row.findViewById(R.id.ImageViewMuteContact);
        return mark != null && mark.getVisibility() == View.VISIBLE;
    }
}
