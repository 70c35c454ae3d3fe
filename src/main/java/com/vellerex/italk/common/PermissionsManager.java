/*
 * Central permission helper, kept as one shared instance. It checks runtime grants, asks for
 * microphone, camera, storage, location, overlay and battery-exemption access, and shows the
 * explanation and settings dialogs around those requests. Callers pass an Activity or Fragment,
 * which then receives the platform callbacks under the request codes declared below.
 * refreshPermissions caches the location, phone and battery grant state in fields and tells the
 * bound location service when location becomes available. Settings flags record whether each
 * permission was asked before, so later calls can choose between a fresh request and a
 * limited-functionality alert.
 */
package com.vellerex.italk.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.activities.PermissionsActivity_;
import com.vellerex.italk.gui.managers.SettingsManager;
import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager;
import com.vellerex.italk.gui.views.helpers.DialogHelper;
import com.vellerex.italk.gui.views.helpers.ThemeColorsHelper;
import com.vellerex.italk.gui.views.listeners.LocationPermissionListener;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import java.util.ArrayList;

@EBean(scope = EBean.Scope.Singleton)
public class PermissionsManager {

    /**
     * Request codes come back through onRequestPermissionsResult or onActivityResult, and callers
     * match on these values, so codes that share a callback must stay distinct.
     * REQUEST_PERMISSIONS_CODE_RESULT is used only when the permissions screen is launched.
     */
    public static final int REQUEST_PERMISSIONS_CODE_RESULT = 1;
    public static final int RECORD_AUDIO_PERMISSION_REQUEST_CODE = 11;
    public static final int CAMERA_AND_RECORD_AUDIO_PERMISSION_REQUEST_CODE = 12;
    public static final int CAMERA_AND_STORAGE_PERMISSION_REQUEST_CODE = 13;
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 22;
    public static final int STORAGE_PERMISSION_FOR_GALLERY = 44;
    public static final int STORAGE_PERMISSION_FOR_DOCUMENT = 55;
    public static final int STORAGE_PERMISSION_FOR_CAMERA = 77;
    /**
     * Result code for the overlay settings screen opened from showOverlayNotificationAlert.
     */
    public static final int OVERLAY_NOTIFICATION_PERMISSION_FOR_OPEN_WITH_APPLICATIONS = 88;
    /**
     * Used for both the fine-only request and the fine-plus-background request in
     * showBackgroundLocationExplainDialog.
     */
    public static final int PERMISSION_REQUEST_FINE_LOCATION = 98;
    public static final int PERMISSION_REQUEST_BACKGROUND_LOCATION = 99;

    /**
     * The injection subclass sets this to the application context, so it outlives any single
     * activity; work bound to an activity uses the Activity parameters instead.
     */
    @RootContext
    Context context;

    @Bean
    ServiceConnectionManager serviceConnectionManager;

    @Bean
    SettingsManager settingsManager;

    private boolean firstRead = true;
    /**
     * Guards requestAfterLoginPermissions so it runs at most once for this shared instance;
     * nothing in this class clears it.
     */
    private boolean isAfterLoginPermissionRequested = false;

    /**
     * Cached grant state, written only by refreshPermissions and read by
     * getMissedPermissionsWithoutLocation right after a refresh.
     */
    private boolean foregroundLocation;
    private boolean backgroundLocation;
    private boolean phone;
    private boolean battery;

    /**
     * Handles to the location dialogs currently shown. Showing a dialog again dismisses the
     * earlier one instead of stacking it, and dismissLocationDialog can close the explanation.
     */
    AlertDialog locationPermissionExplainDialog = null;
    AlertDialog openSettingsForBackgroundLocationPermission = null;

    /**
     * Set true whenever the foreground limited-functionality alert is shown; nothing in this class
     * resets it.
     */
    public boolean isForegroundPermissionDenied = false;

    /**
     * Name of the private SharedPreferences file that holds the first-location-request flag.
     */
    private static final String SP_LOCATION_PERMISSION = "locationPermission";

    /**
     * Re-reads the grant state into the cached fields. When checkBatteryOptimizations is false,
     * battery is forced to false, so the battery entry is always reported as missing. When it is
     * true, battery reflects whether REQUEST_IGNORE_BATTERY_OPTIMIZATIONS is granted.
     */
    private void refreshPermissions(boolean checkBatteryOptimizations) {

        // keep previous state to detect a newly granted location permission
        boolean wasLocationGranted = (foregroundLocation && backgroundLocation);

        foregroundLocation = isForegroundLocationGranted(context);
        // Below Android Q there is no separate background permission, so background counts as
        // granted; from Q on it needs its own check.
        backgroundLocation = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q
                || Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && isBackgroundLocationGranted(context);

        phone = isPhoneStatePermissionGranted(context);

        battery = checkBatteryOptimizations
                    && isPermissionGranted(context, android.Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);

        // notify the location service if location permission has become granted
        if (!wasLocationGranted && (foregroundLocation || foregroundLocation && backgroundLocation)
            && serviceConnectionManager.getBoundService() != null) {
                // The location service hears of the change only if a service is bound at this
                // moment.
                serviceConnectionManager.getBoundService().getLocationService().locationPermissionGranted();
            }

        firstRead = false;
    }

    /**
     * Builds the inline sentence for missing permissions: the text_activity_permissions prefix,
     * then the display names separated by commas, with the permissions_and string before the last
     * one, then a period. Separators are chosen by array index, so a name with no display text is
     * skipped but still counts as a position. Example: [READ_PHONE_STATE,
     * REQUEST_IGNORE_BATTERY_OPTIMIZATIONS] gives prefix + ' ' + phone name + and-string + battery
     * name + '.'. An empty array returns null.
     */
    private String getDisplayPermissionsText(String[] missedPermissions) {
        if (missedPermissions.length == 0)
            return null;
        StringBuilder permissionsText = new StringBuilder(context.getResources().getString(R.string.text_activity_permissions));
        for (int i = 0; i < missedPermissions.length; i++) {
            if (TextUtils.isEmpty(getPermissionDisplayName(missedPermissions[i])))
                continue;
            if (i != 0)
                if (i == missedPermissions.length -1)
                    permissionsText.append(context.getString(R.string.permissions_and));
                else
                    permissionsText.append(',');
            if (i != missedPermissions.length - 1)
                permissionsText.append(' ');
            permissionsText.append(getPermissionDisplayName(missedPermissions[i]));
        }
        permissionsText.append('.');

        return permissionsText.toString();
    }

    /**
     * Maps a permission constant to its localized label. Any other permission yields an empty
     * string, which getDisplayPermissionsText treats as a signal to skip it.
     */
    private String getPermissionDisplayName(String permission) {
        switch (permission) {
            case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return context.getResources().getString(R.string.permission_storage);
            case android.Manifest.permission.RECORD_AUDIO:
                return context.getResources().getString(R.string.permission_microphone);
            case Manifest.permission.READ_PHONE_STATE:
                return context.getResources().getString(R.string.permission_phone);
            case Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS:
                return context.getResources().getString(R.string.permission_battery);
            case Manifest.permission.ACCESS_FINE_LOCATION:
                return context.getResources().getString(R.string.permission_location);
            case Manifest.permission.CAMERA:
                return context.getResources().getString(R.string.permission_camera);
            default:
                return "";
        }
    }

    /**
     * Builds the go-to-settings message: a prefix, one bullet line per permission, then the
     * instruction text. Unlike the inline variant, it does not skip permissions without a label.
     * Returns null for an empty array.
     */
    private String getDisplayPermissionsTextForGoToSettings(String[] missedPermissions) {
        if (missedPermissions.length == 0)
            return null;
        StringBuilder permissionsText = new StringBuilder(context.getResources().getString(R.string.text_activity_permissions_allow_by_settings));
        for (int i = 0; i < missedPermissions.length; i++) {
            permissionsText.append(String.format("•%s\n", getPermissionDisplayName(missedPermissions[i])));
        }
        permissionsText.append(context.getResources().getString(R.string.text_activity_permissions_go_to_settings));

        return permissionsText.toString();
    }

    /**
     * Opens this app's system details screen with startActivityForResult, so the caller's
     * onActivityResult receives requestCode when the user comes back.
     */
    private void openSettings(Activity activity, int requestCode) {
        Intent appSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appSettingsIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));

        activity.startActivityForResult(appSettingsIntent, requestCode);
    }

    /**
     * Opens the system overlay-permission screen for this package; the grant itself is read later
     * through Settings.canDrawOverlays.
     */
    private void openOverlayNotificationSettings(Activity activity, int requestCode) {
        Intent appSettingsIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));

        activity.startActivityForResult(appSettingsIntent, requestCode);
    }

    /**
     * Inserts the privacy_policy label into the format slot of text, then makes that label
     * clickable and colors it with the theme's primary color. Both spans use the first match found
     * by indexOf, so text must contain a format slot. Otherwise the index is -1 and setSpan
     * rejects the range. A tap calls openPrivacyAndPolicyPart only when a listener was supplied.
     */
    private SpannableString getBackgroundLocationExplainText(String text, final Activity activity, final LocationPermissionListener locationPermissionListener) {
        String beginValidText = activity.getString(R.string.privacy_policy);
        text = String.format(text, beginValidText);
        SpannableString backgroundLocationExplainSpannableString;
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View textView) {
                if (locationPermissionListener != null)
                    locationPermissionListener.openPrivacyAndPolicyPart();
            }
        };
        backgroundLocationExplainSpannableString = new SpannableString(text);
        backgroundLocationExplainSpannableString.setSpan(clickableSpan,
                text.indexOf(beginValidText),
                text.indexOf(beginValidText) + beginValidText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        backgroundLocationExplainSpannableString.setSpan(
                new ForegroundColorSpan(ThemeColorsHelper.getPrimaryColor(context)),
                text.indexOf(beginValidText),
                text.indexOf(beginValidText) + beginValidText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return backgroundLocationExplainSpannableString;
    }

    /**
     * Shows the non-cancelable location explanation dialog. Its OK button is the only way to close
     * it, and that button raises the actual runtime request. The dialog is built on the Activity
     * so it attaches to that window, while the view is inflated from the stored context.
     */
    @SuppressLint("InflateParams")
    public void showBackgroundLocationExplainDialog(Activity activity,
                                                    LocationPermissionListener locationPermissionListener) {
        View dialogView = DialogHelper.inflateDialogWithSize(context, R.layout.dialog_use_background_location_permission);
        Button buttonOk = dialogView.findViewById(R.id.buttonOK);
        if (buttonOk != null) {
            buttonOk.setOnClickListener(e -> {
                // Marks the first location request as done before asking, so later flows know the
                // explanation has already been shown.
                settingsManager.setIsFirstLocationPermissionRequest(false);
                if (locationPermissionExplainDialog != null)
                    locationPermissionExplainDialog.dismiss();
                // From Android R, background location cannot be requested together with fine
                // location, so only fine location is asked for here and background is left to the
                // settings dialog. Earlier versions ask for both in one request. Both paths use
                // PERMISSION_REQUEST_FINE_LOCATION as their result code.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION},
                            PERMISSION_REQUEST_FINE_LOCATION);
                } else {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                            PERMISSION_REQUEST_FINE_LOCATION);
                }
            });
        }
        TextView textViewContent = dialogView.findViewById(R.id.textViewContent);
        if (textViewContent != null) {
            textViewContent.setText(getBackgroundLocationExplainText(activity.getString(R.string.backgroundLocationExplainText), activity, locationPermissionListener));
            // LinkMovementMethod is needed for the ClickableSpan in the text to receive taps.
            textViewContent.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Dismiss any earlier instance before the reference is replaced; otherwise the old dialog
        // would stay on screen with no handle left to close it.
        if (locationPermissionExplainDialog != null)
            locationPermissionExplainDialog.dismiss();

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.VersionUpdateAlertDialogStyle);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setCancelable(false);

        locationPermissionExplainDialog = alertDialogBuilder.create();
        locationPermissionExplainDialog.setCanceledOnTouchOutside(false);
        locationPermissionExplainDialog.setCancelable(false);
        // A transparent window background leaves only the inflated layout visible, without the
        // default dialog frame.
        locationPermissionExplainDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        locationPermissionExplainDialog.show();
    }

    /**
     * Shows the dialog that sends the user to app settings to allow location all the time. The
     * all-time request flag is cleared while the dialog is up, and either button sets it back to
     * true.
     */
    @SuppressLint("InflateParams")
    public void showGoToSettingForEnabledBackgroundLocation(Activity activity,
                                                            LocationPermissionListener locationPermissionListener) {
        settingsManager.setIsAllTimeLocationPermissionRequest(false);

        if (openSettingsForBackgroundLocationPermission != null)
            openSettingsForBackgroundLocationPermission.dismiss();

        View dialogView = DialogHelper.inflateDialogWithSize(context, R.layout.dialog_open_settings_for_background_location_permission);
        Button buttonOk = dialogView.findViewById(R.id.buttonGoToSettings);
        if (buttonOk != null) {
            buttonOk.setOnClickListener(v -> {
                // Request code 0 matches none of the named codes above.
                openSettings(activity, 0);
                settingsManager.setIsAllTimeLocationPermissionRequest(true);
                openSettingsForBackgroundLocationPermission.dismiss();
            });
        }

        TextView noThanksTextView = dialogView.findViewById(R.id.buttonNoThanks);
        if (noThanksTextView != null)
            noThanksTextView.setOnClickListener(e -> {
                settingsManager.setIsAllTimeLocationPermissionRequest(true);
                openSettingsForBackgroundLocationPermission.dismiss();
            });

        TextView textViewContent = dialogView.findViewById(R.id.textViewContent);
        if (textViewContent != null) {
            textViewContent.setText(getBackgroundLocationExplainText(activity.getString(R.string.backgroundLocationExplainText), activity, locationPermissionListener));
            textViewContent.setMovementMethod(LinkMovementMethod.getInstance());
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, R.style.VersionUpdateAlertDialogStyle);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setCancelable(false);

        openSettingsForBackgroundLocationPermission = alertDialogBuilder.create();
        openSettingsForBackgroundLocationPermission.setCanceledOnTouchOutside(false);
        openSettingsForBackgroundLocationPermission.setCancelable(false);
        openSettingsForBackgroundLocationPermission.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        openSettingsForBackgroundLocationPermission.show();
    }

    /**
     * Plain alert shown after background location is refused. OK only closes it, and the positive
     * button opens app settings with request code 0.
     */
    public void showBackgroundLimitedFunctionalityAlert(Activity activity) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_NoActionBar);

        builder.setTitle(R.string.functionalityLimited)
                .setMessage(R.string.backgroundLimitedFunctionalityAlert)
                .setNegativeButton(android.R.string.ok, null)
                .setPositiveButton(R.string.open_settings, (dialog, which) -> {
                    int code = 0;
                    openSettings(activity, code);
                })
                .show();
    }
    /**
     * Non-cancelable alert shown after foreground location is refused. The user must either open
     * app settings or close it with the no-thanks button.
     */
    public void showForegroundLimitedFunctionalityAlert(Activity activity) {
        isForegroundPermissionDenied = true;
        AlertDialog.Builder builder;
        builder
                = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        builder.setMessage(R.string.foregroundLimitedFunctionalityAlert)
                .setCancelable(false)
                .setPositiveButton(R.string.open_settings, (dialog, which) -> {
                    int code = 0;
                    openSettings(activity, code);
                })
                .setNegativeButton(R.string.no_thanks, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Location requests always go through the explanation dialog first; the runtime prompt is
     * raised only from that dialog's OK button.
     */
    public void requestLocationPermission(Activity activity, LocationPermissionListener locationPermissionListener) {
        showBackgroundLocationExplainDialog(activity, locationPermissionListener);
    }

    /**
     * The overlay permission exists only from Android M, and the alert is shown only while it is
     * not yet granted.
     */
    public void requestOverlayNotificationPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity.getApplicationContext()))
            showOverlayNotificationAlert(activity);
    }

    /**
     * Refreshes the cached state, then lists the missing non-location permissions in a fixed
     * order: phone first, then battery. With checkBatteryOptimizations false the battery entry is
     * always included, because refreshPermissions then forces battery to false.
     */
    public String[] getMissedPermissionsWithoutLocation(boolean checkBatteryOptimizations) {
        ArrayList<String> missedPermissionsWithoutLocation = new ArrayList<>();

        refreshPermissions(checkBatteryOptimizations);
        if (!phone)
            missedPermissionsWithoutLocation.add(Manifest.permission.READ_PHONE_STATE);
        if (!battery)
            missedPermissionsWithoutLocation.add(Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);

        return missedPermissionsWithoutLocation.toArray(new String[missedPermissionsWithoutLocation.size()]);
    }

    /**
     * Chooses between the bulleted settings text and the inline sentence; both return null for an
     * empty array.
     */
    public String getDisplayPermissionsText(String[] permissions, boolean goToSettings) {
        if (goToSettings) {
            return getDisplayPermissionsTextForGoToSettings(permissions);
        } else {
            return getDisplayPermissionsText(permissions);
        }
    }

    /**
     * Reports whether the system already exempts this package from battery optimizations. Returns
     * false when the power service is unavailable or the device is below API 23, where the query
     * does not exist.
     */
    public boolean isIgnoringBatteryOptimizations(Activity activity) {
        Context applicationContext = activity.getApplicationContext();
        PowerManager powerManager = (PowerManager)activity.getSystemService(Context.POWER_SERVICE);

        if (powerManager == null)
            return false;

        return Build.VERSION.SDK_INT >= 23 &&
                powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
    }

    /**
     * Starts the permissions screen for a result when shouldDisplayPermissionsActivity says so. It
     * forwards the current intent as previousActivityIntent, along with the battery-exemption
     * state. Returns true only when the screen was started.
     */
    public boolean requestPermissions(Activity activity) {
        boolean isLocationPermissionRequested = activity.getIntent().getBooleanExtra("isLocationPermissionRequested", false);
        if (shouldDisplayPermissionsActivity(activity, isLocationPermissionRequested)) {
            PermissionsActivity_.intent(activity)
                    .previousActivityIntent(activity.getIntent())
                    .ignoringBatteryOptimizations(isIgnoringBatteryOptimizations(activity))
                    .startForResult(REQUEST_PERMISSIONS_CODE_RESULT);
            return true;

        }
        return false;
    }

    /**
     * Stores the flag in the private locationPermission preferences under a key read from
     * resources. apply writes asynchronously, so the value is visible in memory at once but may
     * reach disk later.
     */
    public void setIsFirstLocationPermissionRequest(@NonNull Activity activity, boolean isFirstLocationPermissionRequest) {
        SharedPreferences.Editor locationPreferenceEditor = activity.getSharedPreferences(SP_LOCATION_PERMISSION, Context.MODE_PRIVATE).edit();

        locationPreferenceEditor.putBoolean(activity.getResources().getString(R.string.key_pref_is_first_location_permission_request),
                isFirstLocationPermissionRequest);
        locationPreferenceEditor.apply();
    }

    /**
     * Returns true when the flag has never been written.
     */
    public boolean getIsFirstLocationPermissionRequest(@NonNull Activity activity) {
        return activity.getSharedPreferences(SP_LOCATION_PERMISSION, Context.MODE_PRIVATE).getBoolean(
                activity.getResources().getString(R.string.key_pref_is_first_location_permission_request), true);
    }

    /**
     * Battery is checked only when the app is already exempt; otherwise it is always listed as
     * missing, so a one-entry list then means only battery is missing and is ignored. Cases: not
     * exempt with phone granted gives [battery] and false; not exempt with phone denied gives
     * [phone, battery] and true; exempt with phone denied gives at least [phone] and true; exempt
     * with both granted gives [] and false.
     */
    public boolean shouldDisplayPermissionsActivity(Activity activity, boolean isLocationPermissionRequested) {
        boolean isIgnoringBatteryOptimizations = isIgnoringBatteryOptimizations(activity);
        String[] missedPermissions = getMissedPermissionsWithoutLocation(isIgnoringBatteryOptimizations);
        return missedPermissions.length > 0
                && (missedPermissions.length != 1 || isIgnoringBatteryOptimizations);
    }

    /**
     * Opens the system prompt to exempt the app from battery optimizations. This happens only on
     * API 23+, only when batteryChecked is true, and only when the app is not exempt yet. It uses
     * startActivity, so no result comes back. Returns true when the prompt was launched.
     */
    public boolean requestButteryPermissions(Activity activity, boolean batteryChecked) {
        boolean requested = false;

        if (Build.VERSION.SDK_INT >= 23) {
            boolean isIgnoringBatteryOptimizations = isIgnoringBatteryOptimizations(activity);

            if (batteryChecked && !isIgnoringBatteryOptimizations) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
                requested = true;
            }
        }
        return requested;
    }

    /**
     * Shared grant check built on ContextCompat; it is static, so it works without the singleton.
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPhoneStatePermissionGranted(Context context) {
        return isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE);
    }

    public boolean isForegroundLocationGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Below Q, background access follows the fine location grant; from Q on,
     * ACCESS_BACKGROUND_LOCATION is checked on its own.
     */
    public boolean isBackgroundLocationGranted(Context context) {
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q && isForegroundLocationGranted(context)
                || Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isForegroundLocationDenied(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_DENIED;
    }

    /**
     * Mirror of isBackgroundLocationGranted for the denied state.
     */
    public boolean isBackgroundLocationDenied(Context context) {
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q && isForegroundLocationDenied(context)
                || Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                == PackageManager.PERMISSION_DENIED;
    }

    /**
     * True when fine location is missing, or, below Android R, when background location is missing
     * too. From R on only fine location counts, which matches the explanation dialog asking for
     * fine location alone on those versions.
     */
    public boolean isNeedGrantLocationPermission(Context context) {
        return !isForegroundLocationGranted(context)
                || (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && !isBackgroundLocationGranted(context));
    }

    /**
     * Each request method also clears the matching first-request flag. handleMicPermission uses
     * that flag to tell a permission never asked for from one the user has already turned down.
     */
    public void requestMicPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.RECORD_AUDIO },
                RECORD_AUDIO_PERMISSION_REQUEST_CODE);
        settingsManager.setIsFirstMicPermissionRequest(false);
    }

    /**
     * Fragment variant; the result goes to the fragment's onRequestPermissionsResult instead of
     * the activity's.
     */
    public void requestMicPermission(Fragment fragment) {
        fragment.requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO },
                RECORD_AUDIO_PERMISSION_REQUEST_CODE);
        settingsManager.setIsFirstMicPermissionRequest(false);
    }

    public void requestCameraPermission(Fragment fragment) {
        fragment.requestPermissions(new String[] { Manifest.permission.CAMERA },
                CAMERA_PERMISSION_REQUEST_CODE);
        settingsManager.setIsFirstCameraPermissionRequest(false);
    }

    /**
     * Both permissions share one request code, so the callback must inspect each grant result
     * separately.
     */
    public void requestCameraAndMicPermissions(Fragment fragment) {
        fragment.requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO },
                CAMERA_AND_RECORD_AUDIO_PERMISSION_REQUEST_CODE);
        settingsManager.setIsFirstMicPermissionRequest(false);
        settingsManager.setIsFirstCameraPermissionRequest(false);
    }

    public void requestCameraAndStoragePermissions(Fragment fragment) {
        fragment.requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE },
                CAMERA_AND_STORAGE_PERMISSION_REQUEST_CODE);
        settingsManager.setIsFirstStoragePermissionRequest(false);
        settingsManager.setIsFirstCameraPermissionRequest(false);
    }

    /**
     * requestCode lets callers route the result with codes such as STORAGE_PERMISSION_FOR_GALLERY
     * or STORAGE_PERMISSION_FOR_DOCUMENT.
     */
    public void requestStoragePermission(Fragment fragment, int requestCode) {
        fragment.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                requestCode);
        settingsManager.setIsFirstStoragePermissionRequest(false);
    }

    public void requestStoragePermission(Activity activity, int requestCode) {
        // Activity.requestPermissions exists only from API 23, so older devices skip the request,
        // yet the first-request flag is still cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    requestCode);
        }
        settingsManager.setIsFirstStoragePermissionRequest(false);
    }

    /**
     * These grant checks use the application context held by the singleton, not an activity.
     */
    public boolean isStoragePermissionGranted() {
        return isPermissionGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean isCameraPermissionGranted() {
        return isPermissionGranted(context, Manifest.permission.CAMERA);
    }

    public boolean isMicPermissionGranted() {
        return isPermissionGranted(context, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Returns true when the microphone is already granted. Otherwise it asks again if the system
     * wants a rationale or this is the first request. If neither holds, the user has refused
     * before, so a limited-functionality alert is shown instead. Both non-granted paths return
     * false, even when a request is now pending.
     */
    public boolean handleMicPermission(Activity activity, LocationPermissionListener locationPermissionListener) {
        DialogInterface.OnCancelListener afterLoginLocationPermissionListener = (dialog) -> requestLocationPermission(activity, locationPermissionListener);
        if (!isMicPermissionGranted()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO) || settingsManager.getIsFirstMicPermissionRequest())
                requestMicPermission(activity);
            else
                // location permission is requested once the alert is cancelled
                DialogHelper.showLimitedFunctionalityAlert(activity, R.string.microphoneLimitedFunctionalityAlert,
                        RECORD_AUDIO_PERMISSION_REQUEST_CODE, afterLoginLocationPermissionListener);
            return false;
        }
        return true;
    }

    /**
     * Runs once per instance after login. With the mic granted, it goes straight to the location
     * explanation, but only if location is still needed and enabled in settings. With the mic
     * missing, it handles the mic first, and that path reaches location only through the alert's
     * cancel listener.
     */
    public void requestAfterLoginPermissions(Activity activity,
                                             LocationPermissionListener locationPermissionListener) {
        if (isAfterLoginPermissionRequested)
            return;
        isAfterLoginPermissionRequested = true;

        if (isMicPermissionGranted() && isNeedGrantLocationPermission(context)
                && settingsManager.isEnabledLocation())
            requestLocationPermission(activity, locationPermissionListener);
        else if (!isMicPermissionGranted())
            handleMicPermission(activity, locationPermissionListener);
    }

    /**
     * Non-cancelable prompt. The positive button opens the overlay settings screen with
     * OVERLAY_NOTIFICATION_PERMISSION_FOR_OPEN_WITH_APPLICATIONS as the result code.
     */
    public void showOverlayNotificationAlert(Activity activity) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        builder.setMessage(R.string.requestOverlayNotificationPermission)
                .setCancelable(false)
                .setPositiveButton(R.string.open_settings, (dialog, which) -> openOverlayNotificationSettings(activity, OVERLAY_NOTIFICATION_PERMISSION_FOR_OPEN_WITH_APPLICATIONS))
                .setNegativeButton(R.string.no_thanks, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Closes only the explanation dialog; the settings dialog is not touched here.
     */
    public void dismissLocationDialog() {
        if (locationPermissionExplainDialog != null) {
            locationPermissionExplainDialog.dismiss();
        }
    }

    /**
     * Every version below Q counts as granted; Settings.canDrawOverlays is consulted only from Q
     * on.
     */
    public boolean canDrawOverlaysGranted(Context context) {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q)
            return true;
        return Settings.canDrawOverlays(context);
    }
}
