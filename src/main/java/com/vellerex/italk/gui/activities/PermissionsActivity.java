/*
 * Shows which runtime permissions are still missing and lets the user grant them. It uses the
 * system request dialog, or the app's settings page once the system reports that a rationale
 * should be shown for any of them. afterViews and every permission result both call
 * initPermissions, which recomputes the missing list and can request permissions automatically
 * once on some device-owner setups. It then either closes by starting previousActivityIntent or
 * refreshes the text and button. The allow button is only wired while the activity is resumed.
 */
package com.vellerex.italk.gui.activities;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.vellerex.italk.common.PermissionsManager;
import com.vellerex.italk.gui.managers.SettingsManager;
import com.vellerex.italk.service.events.PermissionsGrantedEvent;
import com.vellerex.italk.service.utils.ServiceEventBusProvider;

import java.util.List;

public class PermissionsActivity extends AppCompatActivity {
    Toolbar toolbar;

    PermissionsManager permissionsManager;

    SettingsManager settingsManager;

    /**
     * Label used when the button opens the app settings page.
     */
    String settingButtonText;

    String allowButtonText;

    /**
     * Intent started when this screen is no longer needed; closePermissionsActivity uses it
     * directly.
     */
    Intent previousActivityIntent;
    DevicePolicyManager devicePolicyManager;
    /**
     * Passed to the manager when computing missing permissions; left null if the extra was absent.
     */
    Boolean ignoringBatteryOptimizations;

    private boolean isLocationPermissionRequested;
    private String[] requestPermissions;
    private boolean goToSetting;
    private final int REQUEST_PERMISSION = 1;
    private final int REQUEST_PERMISSIONS_ACTIVITY = 1;
    /**
     * Keeps the automatic request to one per activity instance; it is not saved, so a recreated
     * activity can request again.
     */
    private boolean autoRequestedPermissions;
    boolean isForegroundPermissionDenied = false;
    TextView textViewPermissions;
    Button buttonAllow;

    protected void afterViews() {
        setSupportActionBar(toolbar);
        initPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Wired on resume and cleared on pause, so taps only act while the screen is in front.
        buttonAllow.setOnClickListener((view) -> allowPermissions());
    }

    @Override
    protected void onPause() {
        super.onPause();
        buttonAllow.setOnClickListener(null);
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so the user can't
        // return to the previous screen without leaving this one.
        moveTaskToBack(true);
    }

    /**
     * True as soon as any requested permission reports that a rationale should be shown; an empty
     * list gives false.
     */
    private boolean updateGoToSetting() {
        for (String requestPermission : requestPermissions) {
            if (shouldShowRequestPermissionRationale(requestPermission)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Fires for every result regardless of what was granted; initPermissions then re-checks
        // what is still missing.
        ServiceEventBusProvider.get().post(new PermissionsGrantedEvent());
        initPermissions();
    }

    private void initPermissions() {
        requestPermissions = permissionsManager.getMissedPermissionsWithoutLocation(ignoringBatteryOptimizations);
        if (requestPermissions.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Devices owned by the Workspace ONE (AirWatch) agent get the permissions requested automatically
            boolean isWorkspaceOneEnrolled = false;
            List<ComponentName> activeAdmins = devicePolicyManager.getActiveAdmins();
            if (activeAdmins != null) {
                for (ComponentName admin : activeAdmins) {
                    String pack = admin.getPackageName();
                    if (pack.equalsIgnoreCase("com.airwatch.androidagent")) {
                        if (devicePolicyManager.isDeviceOwnerApp(pack)) {
                            isWorkspaceOneEnrolled = true;
                            break;
                        }
                    }
                }
            }

            // Requests location first, then the rest, and only once per instance even though each
            // result re-enters this method.
            if (isWorkspaceOneEnrolled && !autoRequestedPermissions){
                autoRequestedPermissions = true;
                allowLocationPermissions();
                allowPermissions();
            }
        }

        // Checked after any automatic request, so a result arriving later calls initPermissions
        // again and re-decides.
        boolean isShouldDisplayPermissionsActivity = permissionsManager.shouldDisplayPermissionsActivity(this, isLocationPermissionRequested);
        if (!isShouldDisplayPermissionsActivity) {
            closePermissionsActivity();
        } else {
            initView();
        }
    }

    private void allowLocationPermissions() {
        // Fine location uses code 98 and background location code 99; the background request is
        // only made on Android Q and later.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 98);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 99);
        }
    }

    private void closePermissionsActivity() {
        // setFlags replaces any flags the intent already had.
        previousActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        previousActivityIntent.putExtra("isLocationPermissionRequested", isLocationPermissionRequested);
        startActivity(previousActivityIntent);
        finish();
        // Called after finish with zero animations, so the switch back shows no exit transition.
        overridePendingTransition(0, 0);
    }

    private void initView() {
        // Decides both the explanatory text and which label the button shows.
        goToSetting = updateGoToSetting();

        String permissionText = permissionsManager.getDisplayPermissionsText(requestPermissions, goToSetting);
        textViewPermissions.setText(permissionText);
        if (goToSetting) {
            buttonAllow.setText(settingButtonText);
        } else {
            buttonAllow.setText(allowButtonText);
        }
    }

    protected void allowPermissions() {
        // Re-evaluated at click time rather than using goToSetting, so the choice reflects the
        // current permission state.
        if (!updateGoToSetting()) {
            ActivityCompat.requestPermissions(this,
                    requestPermissions,
                    REQUEST_PERMISSION);
        } else {
            openSettings();
        }
    }

    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // When the user returns from settings, the subclass's onActivityResult maps this request
        // code back to the no-argument onRequestPermissionsResult.
        startActivityForResult(intent, REQUEST_PERMISSIONS_ACTIVITY);
    }

    /**
     * Same re-check as the system callback, used after returning from the settings page.
     */
    protected void onRequestPermissionsResult() {
        ServiceEventBusProvider.get().post(new PermissionsGrantedEvent());
        initPermissions();
    }
}
