package com.vellerex.italk.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.vellerex.italk.AppRun;
import com.vellerex.italk.service.generalService.SensorLiftDetector_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S10: with a contact chosen, turning the screen off starts lift detection; turning it on stops it. */
@RunWith(RobolectricTestRunner.class)
public class LiftToTalkTest {

    @Test
    public void screenOffStartsLiftDetection() {
        AppRun run = Screens.signedIn();
        SensorManager sensors = (SensorManager) run.app.getSystemService(Context.SENSOR_SERVICE);
        SensorLiftDetector_ detector = SensorLiftDetector_.getInstance_(run.app);
        View operations = clickableWithText(run.current().getWindow().getDecorView(), "Operations");
        Screens.tap(run, operations);
        assertTrue("ops-ptt".equals(run.service().getVoipService().getReplyContactId()));

        run.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        run.settle(200);
        assertTrue(shadowOf(sensors).hasListener(detector));

        run.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        run.settle(200);
        assertFalse(shadowOf(sensors).hasListener(detector));
    }

    private static View clickableWithText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            for (View up = view; up != null; up = up.getParent() instanceof View ? (View) up.getParent() : null) {
                if (up.hasOnClickListeners()) {
                    return up;
                }
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = clickableWithText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
