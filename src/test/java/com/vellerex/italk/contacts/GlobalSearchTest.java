package com.vellerex.italk.contacts;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;
import com.vellerex.italk.gui.fragments.GlobalSearchFragment;
import com.vellerex.italk.gui.fragments.TalkFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * C5: the search of the PTT home finds a contact of the device by department; a name that only
 * the server knows shows after "Load more", and tapping that user assigns him to alice (the roster
 * gains him) and opens his talk screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalSearchTest {

    @Test
    public void searchDeviceThenServerAndAssign() throws Exception {
        try {
            AppRun run = new AppRun().grantPermissions().deviceOf(Contacts.ALICE_IMEI);
            run.launch();
            StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
            View root = start.getWindow().getDecorView();
            assertTrue(Screens.until(run, () -> Screens.text(root, "Operations") != null, 20000));

            Screens.find(root, v -> v.getId() == R.id.imageViewOpenSearch).performClick();
            assertTrue(Screens.until(run, () -> Screens.fragment(start.getSupportFragmentManager(), GlobalSearchFragment.TAG) != null, 5000));
            View search = Screens.fragment(start.getSupportFragmentManager(), GlobalSearchFragment.TAG).getView();
            search.findViewById(R.id.relativeLayoutSearchViewPanel).performClick();
            EditText query = search.findViewById(R.id.editTextSearch);

            query.setText("Patrol");
            assertTrue(AppRun.describe(start), Screens.until(run, () -> Screens.text(search, "Bob Brown") != null, 5000));

            // A phone number, "+" included, finds its contact too.
            query.setText("+972500000002");
            assertTrue(AppRun.describe(start), Screens.until(run, () -> Screens.text(search, "+972500000002") != null, 5000));

            query.setText("Dror");
            assertTrue(AppRun.describe(start), Screens.until(run, () -> Screens.text(search, "Load more") != null, 5000));
            Screens.clickable(Screens.text(search, "Load more")).performClick();
            assertTrue(AppRun.describe(start), Screens.until(run, () -> Screens.text(search, "Dave Dror") != null, 20000));

            Screens.clickable(Screens.text(search, "Dave Dror")).performClick();
            assertTrue(AppRun.describe(start), Screens.until(run, () -> {
                TalkFragment talk = (TalkFragment) Screens.fragment(start.getSupportFragmentManager(), TalkFragment.TAG);
                return talk != null && "dave".equals(talk.getArguments().getString("contactId"));
            }, 30000));
            // The name shows once the roster push for the new link has come.
            assertTrue(AppRun.describe(start), Screens.until(run, () -> Screens.text(run.current().getWindow().getDecorView(), "Dave Dror") != null, 20000));
        } finally {
            // Dave is unlinked again, as the data file has him.
            Contacts.rest(Contacts.ALICE_IMEI, "DELETE", "/users/assign/dave/", null);
        }
    }
}
