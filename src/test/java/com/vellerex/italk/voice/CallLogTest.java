/*
 * Makes alice talk once in the Operations group, then opens the recent tab and works on the
 * call-log row of that talk. Each action long-clicks the row to bring up its action buttons,
 * clicks one of them by id, then waits on the row's indicator icons. Pin shows the pinned icon,
 * mute turns the muted icon on and then off, and a confirmed delete removes the row. The looper
 * runs in paused mode, so the test advances it with settle and until between steps.
 */
package com.vellerex.italk.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TabHost;

import androidx.appcompat.app.AlertDialog;

import com.pelberen.sdk.models.PttState;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.widgets.PttButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** V7: the call log shows the push-to-talk just made; its row is pinned, muted, unmuted and deleted. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CallLogTest {

    @Test
    public void rowsPinMuteDelete() {
        AppRun run = Voice.signedIn();
        Voice.tap(run.current(), "Operations");
        PttButton ptt = Voice.pttButton(run.current());
        assertTrue(Voice.until(run, 15000, () -> !ptt.isDisabled()));
        Voice.touch(ptt, true);
        assertTrue(Voice.until(run, 15000, () -> ptt.getPttState() == PttState.Active));
        Voice.touch(ptt, false);
        // Lets the release be processed before the recent tab is opened.
        run.settle(500);

        TabHost tabs = run.current().findViewById(R.id.tabHost);
        tabs.setCurrentTabByTag("recent");
        assertTrue(Voice.until(run, 5000, () -> AppRun.describe(run.current()).contains("Operations | You: PTT")));
        // The row reads beside the time: its name and PTT text are laid out with a width.
        assertTrue(row(run).findViewById(R.id.TextViewName).getWidth() > 0);
        assertTrue(row(run).findViewById(R.id.TextViewInfo).getWidth() > 0);

        longClick(run, "You: PTT");
        click(run, R.id.imageViewPin);
        assertTrue(Voice.until(run, 3000, () -> row(run).findViewById(R.id.ImageViewPinnedContact).getVisibility() == View.VISIBLE));

        longClick(run, "You: PTT");
        click(run, R.id.imageViewMute);
        assertTrue(Voice.until(run, 3000, () -> row(run).findViewById(R.id.ImageViewMuteContact).getVisibility() == View.VISIBLE));
        longClick(run, "You: PTT");
        click(run, R.id.imageViewMute);
        assertTrue(Voice.until(run, 3000, () -> row(run).findViewById(R.id.ImageViewMuteContact).getVisibility() != View.VISIBLE));

        longClick(run, "You: PTT");
        click(run, R.id.imageViewDelete);
        // The delete confirmation is the latest dialog Robolectric recorded; pressing its positive
        // button confirms the delete.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Voice.until(run, 3000, () -> Voice.text(run.current().getWindow().getDecorView(), "You: PTT") == null));
    }

    /**
     * Climbs from the text view showing "You: PTT" to its first ancestor with a click listener,
     * which is taken as the row. The row is found again on each call rather than kept, so it is
     * the row as currently laid out. If the text is not shown, text returns null and the loop
     * throws.
     */
    private static View row(AppRun run) {
        View v = Voice.text(run.current().getWindow().getDecorView(), "You: PTT");
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * Long-clicks the "You: PTT" row found by row, then settles 300 ms so its action buttons can
     * appear before one is clicked.
     */
    private static void longClick(AppRun run, String text) {
        row(run).performLongClick();
        run.settle(300);
    }

    /**
     * Fails unless the action button is visible, so a long click that did not bring up the actions
     * is caught here, not hidden by a click on an invisible view.
     */
    private static void click(AppRun run, int id) {
        View v = run.current().findViewById(id);
        assertEquals(View.VISIBLE, v.getVisibility());
        v.performClick();
        run.settle(300);
    }
}
