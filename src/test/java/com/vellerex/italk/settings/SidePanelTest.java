/*
 * Opens the account screen, checks the side panel's layout, and taps its handle to collapse and
 * expand it. It then switches to the map tab and checks that the panel hides and, after the
 * activity is recreated, sits shifted left by the width of its content.
 */
package com.vellerex.italk.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TabHost;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;
import com.vellerex.italk.gui.views.widgets.GlancePanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S8: the side panel opens with the account screen; its handle, inside the panel, folds and unfolds it. */
@RunWith(RobolectricTestRunner.class)
public class SidePanelTest {

    @Test
    public void panelOpensAndItsHandleFoldsIt() {
        AppRun run = Screens.signedIn();
        Screens.openAccount(run);
        run.settle(500);
        GlancePanel panel = run.current().findViewById(R.id.glancePanel);
        View content = panel.findViewById(R.id.relativeLayoutMainContent);
        View handle = panel.findViewById(R.id.simpleSlidingPanelHandle);
        assertEquals(GlancePanel.PanelStates.expand, panel.getState());
        assertTrue("handle inside the panel", handle.getRight() <= panel.getWidth() && handle.getWidth() > 0);
        // The content and the handle fill the panel's width between them, with nothing else beside
        // them.
        assertEquals(panel.getWidth(), content.getWidth() + handle.getWidth());

        Screens.tap(run, handle);
        // A state change may finish after the tap, so it is polled for up to two seconds.
        assertTrue(Screens.until(run, 2000, () -> panel.getState() == GlancePanel.PanelStates.collapse));
        Screens.tap(run, handle);
        assertTrue(Screens.until(run, 2000, () -> panel.getState() == GlancePanel.PanelStates.expand));

        // On the map tab the panel slides away, and stays off the map when the screen is rebuilt.
        Activity before = run.current();
        ((TabHost) before.findViewById(R.id.tabHost)).setCurrentTabByTag(StartActivity_.MainTabs.map.name());
        assertTrue(Screens.until(run, 2000, () -> panel.getState() == GlancePanel.PanelStates.hidden));
        before.recreate();
        // recreate makes a new activity instance, and the test waits until the current one is that
        // new instance.
        assertTrue(Screens.until(run, 5000, () -> run.current() != before && run.current() != null));
        run.settle(1000);
        GlancePanel rebuilt = run.current().findViewById(R.id.glancePanel);
        // For 300 pixels of content, the rebuilt panel must sit at -300, within one pixel.
        assertEquals(-rebuilt.findViewById(R.id.relativeLayoutMainContent).getWidth(), rebuilt.getTranslationX(), 1);
    }
}
