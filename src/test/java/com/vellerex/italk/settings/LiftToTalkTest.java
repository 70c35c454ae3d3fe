package com.vellerex.italk.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.pelberen.sdk.PelbeRenSdk_;
import com.pelberen.sdk.models.AudioSource;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.StartActivity_;
import com.vellerex.italk.gui.managers.SensorProximityManager_;
import com.vellerex.italk.service.generalService.SensorLiftDetector_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * S10: with a contact chosen, turning the screen off starts lift detection; turning it on stops it.
 * On the earpiece, the talk screen turns proximity on.
 */
@RunWith(RobolectricTestRunner.class)
public class LiftToTalkTest {

    @Test
    public void screenOffStartsLiftDetection() {
        AppRun run = Screens.signedIn();
        SensorManager sensors = (SensorManager) run.app.getSystemService(Context.SENSOR_SERVICE);
        SensorLiftDetector_ detector = SensorLiftDetector_.getInstance_(run.app);
        View operations = clickableWithText(run.current().getWindow().getDecorView(), "Operations", View.NO_ID);
        Screens.tap(run, operations);
        assertTrue("ops-ptt".equals(run.service().getVoipService().getReplyContactId()));

        run.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        run.settle(200);
        assertTrue(shadowOf(sensors).hasListener(detector));

        run.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        run.settle(200);
        assertFalse(shadowOf(sensors).hasListener(detector));

        // Proximity: on the earpiece, the group's talk screen holds the proximity wake lock, which
        // blanks the screen at the ear.
        PelbeRenSdk_.getInstance_(run.app).setAudioSource(AudioSource.EARPIECE);
        StartActivity_ start = (StartActivity_) run.current();
        ((TabHost) start.findViewById(R.id.tabHost)).setCurrentTabByTag(StartActivity_.MainTabs.contacts.name());
        assertTrue(Screens.until(run, 5000, () -> AppRun.describe(start).contains("Contacts and groups")));
        ((TabLayout) start.findViewById(R.id.tabLayoutContactsType)).getTabAt(1).view.performClick();
        assertTrue(Screens.until(run, 10000, () -> clickableWithText(start.getWindow().getDecorView(), "Operations", R.id.TextViewName) != null));
        Screens.tap(run, clickableWithText(start.getWindow().getDecorView(), "Operations", R.id.TextViewName));
        // The wake lock that isStarted reports, as the talk screen reads it.
        assertTrue(Screens.until(run, 10000, () -> SensorProximityManager_.getInstance_(run.app).isStarted()));
    }

    /** The clickable view around the shown text (in a view with that id, unless View.NO_ID). */
    private static View clickableWithText(View view, String text, int id) {
        if (view instanceof TextView && view.isShown() && (id == View.NO_ID || view.getId() == id)
                && text.contentEquals(((TextView) view).getText())) {
            for (View up = view; up != null; up = up.getParent() instanceof View ? (View) up.getParent() : null) {
                if (up.isClickable()) {
                    return up;
                }
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = clickableWithText(group.getChildAt(i), text, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
