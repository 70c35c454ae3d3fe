/*
 * Opens the notifications page from the account screen, picks a choice in three option dialogs and
 * flips the battery switch, then checks the labels. It goes back, reopens the page and checks that
 * the same labels and switch state were kept. It ends by moving PTT notifications into the app
 * only and checking that the incoming PTT indication row is dimmed.
 */
package com.vellerex.italk.settings;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.fragments.AccountDetailsFragment;
import com.vellerex.italk.gui.fragments.settings.NotificationsSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** S3: the notifications page; choices are shown and kept when the page is opened again. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSettingsTest {

    @Test
    public void notificationChoicesAreShownAndKept() {
        AppRun run = Screens.signedIn();
        View page = open(run);

        Screens.tap(run, page.findViewById(R.id.constraintLayoutPttPtvNotification));
        // Each row opens a dialog of radio buttons, and the newest dialog is taken as the one just
        // opened.
        Screens.tap(run, ShadowDialog.getLatestDialog().findViewById(R.id.radioButton_os_notification));
        Screens.tap(run, page.findViewById(R.id.constraintLayoutChatNotification));
        Screens.tap(run, ShadowDialog.getLatestDialog().findViewById(R.id.radioButton_no_notification));
        // Lighting up the screen is offered because PTT notifications reach the system.
        Screens.tap(run, page.findViewById(R.id.constraintLayoutIncomingPttIndication));
        Screens.tap(run, ShadowDialog.getLatestDialog().findViewById(R.id.radioButton_light_up_screen));
        // The switch's start state is not fixed, so it is read first and the reopened page is
        // expected to show the opposite.
        boolean battery = ((SwitchCompat) page.findViewById(R.id.switchBatteryIndication)).isChecked();
        Screens.tap(run, page.findViewById(R.id.switchBatteryIndication));
        assertEquals("System notifications only", text(page, R.id.textViewPttPtvValue));
        assertEquals("No notifications", text(page, R.id.textViewChatValue));
        assertEquals("Light up the screen", text(page, R.id.textViewIncomingPttIndicationValue));

        Screens.toolbarBack(run, Screens.find(run.current(), NotificationsSettingsFragment.class));
        page = open(run);
        assertEquals("System notifications only", text(page, R.id.textViewPttPtvValue));
        assertEquals("No notifications", text(page, R.id.textViewChatValue));
        assertEquals("Light up the screen", text(page, R.id.textViewIncomingPttIndicationValue));
        assertEquals(!battery, ((SwitchCompat) page.findViewById(R.id.switchBatteryIndication)).isChecked());
        // The row is at full opacity while PTT notifications go to the system, because the option
        // can still take effect.
        assertEquals(1f, page.findViewById(R.id.textViewIncomingPttIndicationValue).getAlpha(), 0f);

        // PTT notifications only in the app: lighting up the screen can't work, so it is dimmed.
        Screens.tap(run, page.findViewById(R.id.constraintLayoutPttPtvNotification));
        Screens.tap(run, ShadowDialog.getLatestDialog().findViewById(R.id.radioButton_in_app_notification));
        // About 0.3 opacity marks the row as dimmed; the 0.01 tolerance allows for float rounding.
        assertEquals(0.3f, page.findViewById(R.id.textViewIncomingPttIndicationValue).getAlpha(), 0.01f);
    }

    /**
     * After the tool bar back, the account screen is usually still resumed and is reused;
     * otherwise it is opened from the home screen. Either way the notifications row is tapped, and
     * the page's view is returned once its fragment is resumed, within three seconds.
     */
    private static View open(AppRun run) {
        AccountDetailsFragment account = Screens.find(run.current(), AccountDetailsFragment.class);
        if (account == null) {
            account = Screens.openAccount(run);
        }
        Screens.tap(run, account.getView().findViewById(R.id.relativeLayoutNotificationsPart));
        return Screens.waitFragment(run, NotificationsSettingsFragment.class, 3000).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
