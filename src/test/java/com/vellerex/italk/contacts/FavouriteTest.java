/*
 * Checks the order of Bob's and Carol's rows in the users tab (index 2) before Carol is a
 * favourite, while she is one, and after she is removed. The add and the remove use the same menu
 * item, whose title switches between the two actions. Order is read through above and position
 * from RecyclerView adapter positions, not from screen coordinates. After each toggle,
 * settle(1000) gives the change time to apply before the list is read again.
 */
package com.vellerex.italk.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

/** C4: a favourite user comes first in the users tab until removed from the favourites. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteTest {

    @Test
    public void favouriteComesFirstUntilRemoved() throws Exception {
        AppRun run = new AppRun().grantPermissions().deviceOf(Contacts.ALICE_IMEI);
        run.launch();
        StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
        View root = start.getWindow().getDecorView();

        Screens.showContacts(run, start, 2, "Carol Cohen");
        // The starting order has Bob above Carol, so the swap later can only come from the
        // favourite.
        assertTrue(Screens.until(run, () -> above(root, "Bob Brown", "Carol Cohen"), 5000));
        Screens.openTalk(run, start, 2, "Carol Cohen");
        start.findViewById(R.id.imageViewOpenMenu).performClick();
        // The title is checked so that choosing the item here is known to add, not remove.
        assertEquals("Add to favorites", ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.addToFavorites).getTitle());
        Screens.chooseMenuItem(R.id.addToFavorites);
        run.settle(1000);

        Screens.showContacts(run, start, 2, "Bob Brown");
        assertTrue(Screens.until(run, () -> above(root, "Carol Cohen", "Bob Brown"), 5000));
        Screens.openTalk(run, start, 2, "Carol Cohen");
        start.findViewById(R.id.imageViewOpenMenu).performClick();
        // The same item id now reads as a removal.
        assertEquals("Remove from favorites", ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.addToFavorites).getTitle());
        Screens.chooseMenuItem(R.id.addToFavorites);
        run.settle(1000);

        Screens.showContacts(run, start, 2, "Bob Brown");
        // A return to the starting order shows that the removal undoes the favourite.
        assertTrue(Screens.until(run, () -> above(root, "Bob Brown", "Carol Cohen"), 5000));
    }

    /** Whether both rows are listed, first's above second's. */
    private static boolean above(View root, String first, String second) {
        // Each name must be found: -1 for either makes the result false, so a = -1, b = 3 doesn't
        // count as "above".
        int a = position(root, first);
        int b = position(root, second);
        return a >= 0 && b >= 0 && a < b;
    }

    /** The list position of the row that shows name, or -1. */
    private static int position(View root, String name) {
        // Only a TextView whose clickable ancestor sits directly in a RecyclerView counts, so the
        // same name in a header or elsewhere is ignored.
        View text = Screens.find(root, v -> v instanceof TextView && name.contentEquals(((TextView) v).getText())
                && Screens.clickable(v) != null && Screens.clickable(v).getParent() instanceof RecyclerView);
        if (text == null) {
            return -1;
        }
        View row = Screens.clickable(text);
        // getChildAdapterPosition gives the adapter index, not the on-screen order. It can return
        // -1 (NO_POSITION) for a row being rebound, which above then treats as missing.
        return ((RecyclerView) row.getParent()).getChildAdapterPosition(row);
    }
}
