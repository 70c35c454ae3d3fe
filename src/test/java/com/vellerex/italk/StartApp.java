package com.vellerex.italk;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * The README's start command: boots the app from the launcher against the stand-ins and keeps it
 * running for a while, the permissions it asks for granted, (-Dstart.seconds, 60 by default), printing each screen it reaches and saving
 * it as target/screens/N-Screen.png. With -Dstart.imei=IMEI this is the device of that user of
 * stubs/server/data.json, set to sign in by device. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        if (Boolean.getBoolean("start.log")) {
            ShadowLog.stream = System.out;
        }
        AppRun run = new AppRun().grantPermissions();
        if (System.getProperty("start.imei") != null) {
            run.deviceOf(System.getProperty("start.imei"));
        }
        long seconds = Long.getLong("start.seconds", 60);
        run.launch();
        String last = null;
        int screens = 0;
        for (long second = 0; second < seconds; second++) {
            Activity now = run.settle(1000);
            String description = AppRun.describe(now);
            if (!description.equals(last)) {
                System.out.println("[screen] " + description);
                if (now != null) {
                    AppRun.savePng(now, new File("target/screens", ++screens + "-" + now.getClass().getSimpleName() + ".png"));
                }
                last = description;
            }
        }
    }
}
