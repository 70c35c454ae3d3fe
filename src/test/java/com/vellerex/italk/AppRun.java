package com.vellerex.italk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.android.gms.common.GooglePlayServicesUtilLight;
import com.pelberen.sdk.models.LoginType;
import com.vellerex.italk.gui.activities.SplashActivity_;
import com.vellerex.italk.service.iTalkService_;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Properties;

/**
 * Runs the app under Robolectric as Android runs it from the launcher, against the stand-in
 * servers of stubs/server. Robolectric starts no activity or service by itself, so this plays
 * that part of Android: it creates the service the app starts and binds, keeps the activity stack
 * (starting what the app starts, returning to the one below when one finishes) and lets time pass
 * on the main looper while the app's own threads run.
 */
public final class AppRun {

    private static final File ENDPOINTS = new File("stubs/server/run/endpoints.properties");
    private static final long STEP_MILLIS = 50;

    public final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Intent serviceIntent = iTalkService_.intent(app).get();
    private final ServiceController<iTalkService_> service = Robolectric.buildService(iTalkService_.class, serviceIntent);
    private final List<Intent> leftTheApp = new ArrayList<>();
    private boolean serviceCreated;
    private final List<ServiceConnection> boundEarly = new ArrayList<>();
    private int startId;

    /** Points the app's settings at the stand-ins, as a technician would set them. */
    public AppRun() {
        Properties endpoints = new Properties();
        try (FileInputStream in = new FileInputStream(ENDPOINTS)) {
            endpoints.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("start the stand-ins first: bash stubs/server/start.sh", e);
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        // The app wipes its settings when the installed version changes; this is a device that
        // a technician has already set up for this version.
        editor.putInt("lastVersionCode", packageInfo().versionCode);
        for (String key : endpoints.stringPropertyNames()) {
            if (key.startsWith("pref_")) {
                editor.putString(key, endpoints.getProperty(key));
            }
        }
        editor.commit();
        // Frames come as the clock moves, as on a device, so endless animations don't spin it.
        ShadowChoreographer.setPaused(true);
        // Wi-Fi is on, with no access point in range (Robolectric answers null until told).
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(new ArrayList<>());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(serviceIntent,
                new ComponentName(app, iTalkService_.class), service.get().onBind(serviceIntent));
        // The app binds as it is created, before Robolectric knew the service: connected in follow().
        boundEarly.addAll(shadowOf(app).getBoundServiceConnections());
    }

    /** The user allows every permission the app asks for. */
    public AppRun grantPermissions() {
        shadowOf(app).grantPermissions(packageInfo().requestedPermissions);
        return this;
    }

    private PackageInfo packageInfo() {
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * This device is the one registered for a user of stubs/server/data.json (its Android id is
     * that IMEI) and the technician set the sign-in to "auto", so the app signs in by device.
     */
    public AppRun deviceOf(String imei) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_pref_login_type), String.valueOf(LoginType.Auto.get())).commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, imei);
        return this;
    }

    /**
     * Google Play services and the Play Store are installed, as on a phone sold with them: both
     * packages signed with the certificate that the Play services client library checks for, at
     * the version it requires (Robolectric's device has neither).
     */
    public AppRun playServices() {
        Signature google = new Signature(googleCertificate());
        for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[] {google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        return this;
    }

    // The client library keeps the accepted certificates in a class of its own, first the release one.
    private static byte[] googleCertificate() {
        try {
            Field certificates = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
            certificates.setAccessible(true);
            Object release = ((Object[]) certificates.get(null))[0];
            Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
            bytes.setAccessible(true);
            return (byte[]) bytes.invoke(release);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the launcher icon and lets the app run for a while. */
    public Activity launch() {
        start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity_.class));
        return settle(1000);
    }

    /** Lets millis pass: the main looper runs what falls due while the app's threads run. */
    public Activity settle(long millis) {
        for (long passed = 0; passed < millis; passed += STEP_MILLIS) {
            follow();
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
            } catch (IllegalStateException e) {
                // Android drops the relaunch (recreate) of an activity that was destroyed before
                // it came due; Robolectric throws.
                if (!"Cannot recreate activity since it's destroyed already".equals(e.getMessage())) {
                    throw e;
                }
            } catch (NullPointerException e) {
                // Robolectric ends a relaunch (recreate) by focusing the new activity's window and
                // throws when there is none, as for one that finished itself while being created.
                if (!e.getStackTrace()[1].getMethodName().equals("windowFocusChanged")) {
                    throw e;
                }
            }
            try {
                Thread.sleep(STEP_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        follow();
        return current();
    }

    /** Runs until the screen on top is of the given class, for at most millis. */
    public <T extends Activity> T waitFor(Class<T> screen, long millis) {
        for (long passed = 0; passed < millis && !screen.isInstance(current()); passed += 250) {
            settle(250);
        }
        return screen.cast(current());
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    public iTalkService_ service() {
        return serviceCreated ? service.get() : null;
    }

    /** Intents the app sent outside itself (a browser, the dialer, system settings...). */
    public List<Intent> leftTheApp() {
        return leftTheApp;
    }

    private void follow() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (serviceIntent.filterEquals(intent)) {
                startService(intent);
            }
        }
        if (!serviceCreated && shadowOf(app).getBoundServiceConnections().size() > 0) {
            service.create();
            serviceCreated = true;
        }
        if (serviceCreated) {
            for (ServiceConnection connection : boundEarly) {
                connection.onServiceConnected(new ComponentName(app, iTalkService_.class), service.get().onBind(serviceIntent));
            }
            boundEarly.clear();
        }
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            start(intent);
        }
        while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty()) {
                stack.peek().restart().resume();
            }
        }
    }

    private void startService(Intent intent) {
        if (!serviceCreated) {
            service.create();
            serviceCreated = true;
        }
        service.withIntent(intent).startCommand(0, ++startId);
    }

    private void start(Intent intent) {
        ComponentName component = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(app.getPackageManager());
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            leftTheApp.add(intent);
            return;
        }
        Class<? extends Activity> screen;
        try {
            screen = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.pop().pause().stop().destroy();
            }
        } else if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        stack.push(Robolectric.buildActivity(screen, intent).setup());
    }

    /** The activity and the texts it shows, one line. */
    public static String describe(Activity activity) {
        if (activity == null) {
            return "(no screen)";
        }
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return activity.getClass().getSimpleName() + ": " + String.join(" | ", texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Saves what the screen shows as a PNG (needs the native graphics mode). */
    public static void savePng(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
