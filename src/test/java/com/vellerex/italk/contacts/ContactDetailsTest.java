package com.vellerex.italk.contacts;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;
import com.vellerex.italk.gui.fragments.ContactInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * C6: from bob's talk screen, the menu (with no group members for a user) leads to more info, which
 * shows his role, department, code, info and phone.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailsTest {

    @Test
    public void moreInfoShowsTheContactsDetails() throws Exception {
        AppRun run = new AppRun().grantPermissions().deviceOf(Contacts.ALICE_IMEI);
        run.launch();
        StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
        View root = start.getWindow().getDecorView();
        Screens.openTalk(run, start, 2, "Bob Brown");

        start.findViewById(R.id.imageViewOpenMenu).performClick();
        // A user has no members: the item is for groups only.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.showGroupMembers).isVisible());
        Screens.chooseMenuItem(R.id.moreInfo);
        assertTrue(Screens.until(run, () -> Screens.fragment(start.getSupportFragmentManager(), ContactInfoFragment.TAG) != null, 5000));
        assertTrue(AppRun.describe(start), Screens.until(run, () -> Screens.text(root, "Patrol car 7") != null, 5000));
        System.out.println("[screen] " + AppRun.describe(start));
        for (String shown : new String[] {"Field Officer", "Patrol", "102"}) {
            assertTrue(shown, Screens.text(root, shown) != null);
        }
        // The phone is the last row: the user scrolls down to it.
        RecyclerView rows = (RecyclerView) Screens.find(Screens.fragment(start.getSupportFragmentManager(),
                ContactInfoFragment.TAG).getView(), v -> v instanceof RecyclerView);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        assertTrue(Screens.until(run, () -> Screens.text(root, "+972500000002") != null, 2000));
    }
}
