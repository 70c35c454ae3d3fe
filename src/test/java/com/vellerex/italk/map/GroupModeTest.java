/*
 * Checks group mode with a peer's published position and a camera marker both on the map. A long
 * press on the group row opens a popup, and its "more info" item leads to a controls panel. The
 * panel's map button turns group mode on: a labelled bar appears and only member markers stay in
 * the contacts source. The close button brings the camera marker back and hides the bar. The
 * controls panel is looked up in the view tree on every use because it appears only after the
 * popup choice.
 */
package com.vellerex.italk.map;

import android.view.View;
import android.widget.TextView;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.pelberen.sdk.models.presence.PresenceMode;
import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;
import com.vellerex.italk.gui.views.widgets.controlsPanelView.ControlButtonType;
import com.vellerex.italk.gui.views.widgets.controlsPanelView.ControlsPanelView;

import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** M7: group mode: a group's map button shows only its members on the map, until closed. */
@RunWith(RobolectricTestRunner.class)
public class GroupModeTest {

    private static final LatLng CAM1 = new LatLng(32.0853, 34.7818);
    private static final LatLng BOB = new LatLng(32.0840, 34.7825);

    @Test
    public void groupModeShowsMembersOnly() throws Exception {
        AppRun run = new AppRun().grantPermissions().deviceOf(MapUi.ALICE_IMEI);
        MapUi.organizationColourKnown(run);
        MapUi.deviceAt(run, 32.0853, 34.7812);
        try (MapPeer bob = MapPeer.signIn("bob", "bob-pass-2")) {
            // The peer goes online and publishes its position before launch, so the map can draw
            // it on first load.
            bob.presence(Presence.Mode.available).publish(PresenceMode.available, BOB.getLatitude(), BOB.getLongitude());
            run.launch();
            StartActivity_ start = run.waitFor(StartActivity_.class, 20000);
            MapboxMap map = MapUi.map(run, start);
            // Both markers must show before group mode starts; otherwise the camera's later
            // absence would prove nothing.
            assertTrue(MapUi.waitUntil(run, 10000, () -> MapUi.markersAt(map, BOB).contains("bob")
                    && MapUi.markersAt(map, CAM1).contains("cam1")));

            // Operations: long press, "more info", then its map button.
            View operations = MapUi.text(start.getWindow().getDecorView(), "Operations");
            // Climbs from the group's text view to the first view at or above it that takes long
            // clicks, which is the row.
            while (!operations.isLongClickable()) {
                operations = (View) operations.getParent();
            }
            operations.performLongClick();
            run.settle(300);
            android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
            // Picks "more info" by calling the popup's item listener directly with that menu item.
            org.robolectric.Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.moreInfo));
            // This wait is not asserted; the next line asserts the same condition, with a dump of
            // the screen as its failure message.
            MapUi.waitUntil(run, 3000, () -> controls(start) != null
                    && controls(start).isControlButtonExist(ControlButtonType.MAP));
            assertTrue(AppRun.describe(start), controls(start) != null && controls(start).isControlButtonExist(ControlButtonType.MAP));
            controls(start).getActionControlButton(ControlButtonType.MAP).performClick();
            run.settle(500);
            View groupMode = start.findViewById(R.id.relativeLayoutGroupMode);
            assertEquals(View.VISIBLE, groupMode.getVisibility());
            assertEquals("Group mode: Operations", ((TextView) start.findViewById(R.id.textViewGroupModeLabel)).getText().toString());
            // drawn reads the contacts source zoomed in past clustering, not the rendered layer,
            // so it lists markers by membership, not by what is on screen.
            assertTrue(MapUi.waitUntil(run, 3000, () -> !MapUi.drawn(map).contains("cam1")));
            assertTrue(MapUi.drawn(map).contains("bob"));

            // Closing group mode brings the camera back.
            start.findViewById(R.id.imageViewCloseGroupMode).performClick();
            assertTrue(MapUi.waitUntil(run, 3000, () -> MapUi.drawn(map).contains("cam1")));
            assertEquals(View.GONE, groupMode.getVisibility());
        }
    }

    /**
     * Returns null until a shown controls panel exists, which is why callers test it before use.
     */
    private static ControlsPanelView controls(StartActivity_ start) {
        return find(start.getWindow().getDecorView());
    }

    /**
     * Searches depth-first and returns the first ControlsPanelView that is shown, skipping hidden
     * ones but still descending into every ViewGroup.
     */
    private static ControlsPanelView find(View view) {
        if (view instanceof ControlsPanelView && view.isShown()) {
            return (ControlsPanelView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ControlsPanelView found = find(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
