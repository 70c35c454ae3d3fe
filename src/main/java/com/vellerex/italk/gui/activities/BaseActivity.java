/*
 * Base for the app's screens. It ties setup, the lifecycle, the event bus and hardware keys to the
 * shared managers. Subclasses must set the manager fields before baseAfterInject, which needs
 * languageManager, and before baseAfterViews, which needs permissionsManager and
 * coordinatorLayout. Between onStart and onStop the activity is registered on the default
 * EventBus, whose handlers refresh the unread badge, show or close update dialogs, and recreate
 * the screen on language or organization-profile changes. Update dialogs visible at onPause are
 * shown again in onResume. dispatchKeyEvent routes selected key codes, some only on given
 * manufacturers, to push-to-talk or SOS handling.
 */
package com.vellerex.italk.gui.activities;

import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.vellerex.italk.R;
import com.vellerex.italk.common.PermissionsManager;
import com.vellerex.italk.gui.events.UIChangeDeviceLocationModeEvent;
import com.vellerex.italk.gui.events.UIDeviceLanguageChangeEvent;
import com.vellerex.italk.gui.events.UIMyUserPresenceChangeEvent;
import com.vellerex.italk.gui.events.UINewApplicationVersionEvent;
import com.vellerex.italk.gui.events.UIOnLoginStateChangeEvent;
import com.vellerex.italk.gui.events.UIOrganizationProfileLoadedEvent;
import com.vellerex.italk.gui.events.UISettingsChangedEvent;
import com.vellerex.italk.gui.managers.ActivityManager;
import com.vellerex.italk.gui.managers.AddressBookManager;
import com.vellerex.italk.gui.managers.ApplicationDataManager;
import com.vellerex.italk.gui.managers.ApplicationVersionsManager;
import com.vellerex.italk.gui.managers.ContactImageManager;
import com.vellerex.italk.gui.managers.LanguageManager;
import com.vellerex.italk.gui.managers.LocationManager;
import com.vellerex.italk.gui.managers.SettingsManager;
import com.vellerex.italk.gui.managers.VoiceManager;
import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager;
import com.vellerex.italk.gui.views.helpers.KeyEventClickHelper;
import com.vellerex.italk.gui.views.helpers.ScreenSizeHelper;
import com.vellerex.italk.gui.views.helpers.UpdateVersionDialogsHelper;
import com.vellerex.italk.iTalkApp;
import com.vellerex.italk.service.models.LanguageType;
import com.vellerex.italk.service.models.LoginState;
import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.common.SoundManager;
import com.pelberen.sdk.common.StatisticsReporter;
import com.pelberen.sdk.models.presence.PresenceMode;
import com.pelberen.sdk.services.chatService.events.ChatConversationsChangeEvent;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity {

    private final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Raw key codes compared with event.getKeyCode() in dispatchKeyEvent.
     */
    private final int SAMSUNG_EXTERNAL_PTT = 1015;
    private final int BLACKVIEW_EXTERNAL_PTT = 276;
    private final int BLACKVIEW_EXTERNAL_SOS = 277;
    private final int VIDA_EXTERNAL_SOS = 281;
    private final int CAT_EXTERNAL_PTT = KeyEvent.KEYCODE_CAMERA;
    private final int HEADPHONE_PTT = KeyEvent.KEYCODE_HEADSETHOOK;
    private final int HEADPHONE_PTT_2 = 228;
    /**
     * Because this is static, once the battery warning toast has been shown it stays suppressed
     * for every instance of this class for the rest of the process.
     */
    private static boolean showBatteryOptimizationWarning = true;
    private boolean batteryOptimizationsIgnored;

    ServiceConnectionManager serviceConnectionManager;

    ApplicationDataManager applicationDataManager;

    SoundManager soundManager;

    SettingsManager settingsManager;

    AddressBookManager addressBookManager;

    ContactImageManager contactImageManager;

    ActivityManager activityManager;

    LanguageManager languageManager;

    UpdateVersionDialogsHelper updateVersionDialogsHelper;

    VoiceManager voiceManager;

    LocationManager locationManager;

    ApplicationVersionsManager applicationVersionsManager;

    PermissionsManager permissionsManager;

    private LinearLayout linearLayoutConnectionBanner = null;

    private TextView textViewConnectionBanner = null;

    private ProgressBar progressBarConnectivityBanner = null;

    CoordinatorLayout coordinatorLayout;

    /**
     * The language captured in baseAfterInject; onRestart and the settings and language events
     * compare against it to decide whether to recreate().
     */
    protected LanguageType languageType;

    /**
     * This flag and the three below record which update dialogs were showing at onPause, so
     * onResume can show them again.
     */
    boolean failedUpdateDialogDisplay;

    /**
     * A one-shot request: onResume shows the recommended-upgrade dialog when it is set, then
     * clears it.
     */
    boolean showRecommendedUpdate;

    boolean updateRecommendedDialogDisplay;

    boolean updateStepDialogDisplay;

    boolean updateReasonDialogDisplay;

    /**
     * This value is passed to requestButteryPermissions and then replaced by the negation of that
     * call's result.
     */
    boolean firstLaunch = true;

    private KeyEventClickHelper keyEventClickHelper;

    protected void baseAfterInject() {

        languageType = languageManager.getDisplayLanguage();
        languageManager.setLanguage(this);

        // handleExternalPtt uses this helper, so external push-to-talk keys must not arrive before
        // baseAfterInject has run.
        keyEventClickHelper = new KeyEventClickHelper();
    }

    protected void baseAfterViews() {

        //check all needed permissions are approved and ready for app
        //if not - close the activity
        boolean exitApplication = permissionsManager.requestPermissions(this);

        // A true result finishes the activity and skips the rest of setup, including the
        // coordinatorLayout check.
        if (exitApplication) {
            finish();
            return;
        }

        exitApplication = permissionsManager.requestButteryPermissions(this, firstLaunch);
        // This result does not finish the activity: true makes firstLaunch false, and false leaves
        // it true for the next call.
        firstLaunch = !exitApplication;

        if (coordinatorLayout == null) {
            throw new RuntimeException("Users activities inherit from BaseActivity need to have a CoordinatorLayout");
        }

        // While this activity is in front, the hardware volume keys adjust the voice-call stream.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // If the display language changed while the activity was stopped, it is recreated so its
        // resources load in the new language.
        if (languageType != languageManager.getDisplayLanguage()) {
            recreate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // serviceConnectionManager is null-checked, but applicationVersionsManager and
        // updateVersionDialogsHelper are used without a check and must be set.
        if (serviceConnectionManager != null) {
            serviceConnectionManager.registerClient();
        }
        updateBadgeCounters();


        // A mandatory update the user has not delayed takes precedence. Otherwise the recommended
        // dialog appears only if it was showing at pause or showRecommendedUpdate was set.
        if (applicationVersionsManager.isMandatoryUpdate() && !applicationVersionsManager.getUserDelayedMandatoryUpdate()) {
            updateVersionDialogsHelper.showDialogMandatoryUpdateVersion(this,
                    applicationVersionsManager.getUserCanDelayMandatoryUpdate(), false);
        } else {
            if (updateRecommendedDialogDisplay || showRecommendedUpdate) {
                updateVersionDialogsHelper.showDialogRecommendedUpgradeVersion(BaseActivity.this);
            }
        }

        if (updateStepDialogDisplay) {
            updateVersionDialogsHelper.showDialogDownloadUpdateSteps(BaseActivity.this);
        }

        if (failedUpdateDialogDisplay) {
            updateVersionDialogsHelper.showDialogAccessFailed(BaseActivity.this, applicationVersionsManager.isMandatoryUpdate());
        }

        if (updateReasonDialogDisplay) {
            updateVersionDialogsHelper.showDialogUpdateReasons(BaseActivity.this);
        }
        showRecommendedUpdate = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dialog visibility is captured before the activity leaves the foreground, so each dialog
        // can be restored on the next onResume.
        failedUpdateDialogDisplay = updateVersionDialogsHelper.dialogAccessFailedVersionIsShowing();
        updateStepDialogDisplay = updateVersionDialogsHelper.dialogDownloadUpdateStepsIsShowing();
        updateRecommendedDialogDisplay = updateVersionDialogsHelper.dialogRecommendedUpgradeVersionIsShowing();
        updateReasonDialogDisplay = updateVersionDialogsHelper.dialogUpdateReasonsIsShowing();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sticky subscribers below receive the latest matching sticky event as soon as this
        // registration happens.
        EventBus.getDefault().register(this);
        if (getResources().getBoolean(R.bool.isPortraitOnly)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (contactImageManager != null) {
            contactImageManager.cleanBitmaps(this);
        }
        Runtime.getRuntime().gc();
    }

    protected int getChatUnreadMessages() {
        // Returns 0 whenever the service is not bound.
        return serviceConnectionManager != null && serviceConnectionManager.getBoundService() != null ? serviceConnectionManager.getBoundService().getChatService().getUnreadMessagesCount() : 0;
    }

    protected void updateBadgeCounters() {

        int unreadMessages = 0;

        // The badge is left untouched unless messaging is enabled in settings and allowed by the
        // screen size.
        if (settingsManager.getSettingsModel() != null && settingsManager.getSettingsModel().getEnableMessaging()) {
            if (!ScreenSizeHelper.isMessagingEnabledByScreenSize(iTalkApp.getContext())) {
                return;
            }
            unreadMessages = getChatUnreadMessages();
        } else {
            return;
        }

        try {
            // ShortcutBadger throws on launchers without badge support, and any such failure is
            // swallowed.
            ShortcutBadger.applyCountOrThrow(this.getApplicationContext(), unreadMessages);
        } catch (Exception ex) {
            // badge update failures are ignored
        }
    }

    protected void finish(String activityStr) {
        this.finish();
    }

    protected void setIsFirstLaunch(boolean isFirstLaunch) {
        this.firstLaunch = isFirstLaunch;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // showBatteryOptimizationWarning is cleared only when the toast is shown, so while
        // optimizations are ignored the check repeats on every focus gain.
        if (hasFocus && showBatteryOptimizationWarning) {
            //update the batteryOptimizationsIgnored members with current state
            if ((batteryOptimizationsIgnored = permissionsManager.isIgnoringBatteryOptimizations(this)) == false) {
                Toast toast = Toast.makeText(this, getString(R.string.toast_app_performance_in_doze_mode), Toast.LENGTH_LONG);
                toast.show();
                showBatteryOptimizationWarning = false;
            }
        }
    }

    private boolean isIgnoringBatteryOptimizations() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // settingsManager is null-checked here, so nothing is reported when it is not set.
        if (settingsManager != null && settingsManager.IsReportStatistics()) {
            StatisticsReporter.reportScreenView(this.getClass().getSimpleName());
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Because && binds tighter than ||, each manufacturer is paired with its own key code. For
        // example, on "Brand" key 277 goes to SOS handling and key 276 to push-to-talk, while
        // SAMSUNG_EXTERNAL_PTT and HEADPHONE_PTT_2 match on any device.
        if (keyCode == HEADPHONE_PTT) {
            return handleHeadphonePtt(event);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("Brand") && keyCode == BLACKVIEW_EXTERNAL_SOS || Build.MANUFACTURER.equalsIgnoreCase("GQ3037") && keyCode == VIDA_EXTERNAL_SOS) {
            return handleEmergencyButton(event);
        } else if (Build.MANUFACTURER.equalsIgnoreCase("BullittGroupLimited") && keyCode == CAT_EXTERNAL_PTT || Build.MANUFACTURER.equalsIgnoreCase("Brand") && keyCode == BLACKVIEW_EXTERNAL_PTT || keyCode == SAMSUNG_EXTERNAL_PTT || keyCode == HEADPHONE_PTT_2) {
            return handleExternalPtt(event);
        }
        return super.dispatchKeyEvent(event);
    }

    private boolean handleEmergencyButton(KeyEvent event) {
        int action = event.getAction();
        // When SOS is disabled the key is still consumed, so default dispatch never sees it.
        if (!applicationDataManager.isEnabledSOS()) {
            return true;
        }
        if (action == KeyEvent.ACTION_DOWN) {
            if (applicationDataManager != null) {
                event.startTracking();
                // Only the first ACTION_DOWN sets emergency mode; auto-repeat events while the key
                // is held have a repeat count above 0 and are ignored.
                if (event.getRepeatCount() == 0) {
                    applicationDataManager.setMyPresenceMode(PresenceMode.emergency);
                }
            }
        }
        return true;
    }

    private boolean handleHeadphonePtt(KeyEvent event) {
        int action = event.getAction();
        // Only ACTION_UP toggles, so one press-and-release toggles once; the DOWN event is
        // consumed without effect.
        if (action == KeyEvent.ACTION_UP) {
            if (voiceManager != null) {
                voiceManager.toggleAllCallsPtt();
            }
        }
        return true;
    }

    private boolean handleExternalPtt(KeyEvent event) {

        if (voiceManager != null) {
            // Any value other than 0 or 1 changes nothing, but the event is still consumed.
            int keyAction = keyEventClickHelper.handleKeyEvent(event);

            // 0 = key pressed, 1 = key released
            if (keyAction == 0) {
                voiceManager.externalPttIsPressed(true);
            } else if (keyAction == 1) {
                voiceManager.externalPttIsPressed(false);
            }
        }
        return true;
    }

    protected void showLocationRequestDialog() {
        locationManager.showLocationActivationDialog(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(ChatConversationsChangeEvent event) {
        updateBadgeCounters();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(UISettingsChangedEvent event) {
        // The activity is recreated only when both the new settings language and the current
        // display language differ from the captured one.
        if (languageType != event.getNewSettingsModel().getLanguage() && languageType != languageManager.getDisplayLanguage()) {
            recreate();
        }
    }

    @Subscribe
    public void onEvent(UIChangeDeviceLocationModeEvent event) {
        // These calls drop the event from sticky storage and stop its delivery to subscribers
        // later in the order.
        EventBus.getDefault().removeStickyEvent(event);
        EventBus.getDefault().cancelEventDelivery(event);
    }

    /**
     * Priority 10 puts this handler ahead of the other handlers in this class that have lower
     * priorities.
     */
    @Subscribe(priority = 10, sticky = true)
    public void onEvent(UIDeviceLanguageChangeEvent event) {
        if (languageType != languageManager.getDisplayLanguage()) {
            recreate();
        }
    }

    @Subscribe
    public void onEvent(UIOnLoginStateChangeEvent event) {
        Logger.debug(TAG, "UIOnLoginStateChangeEvent (BaseActivity): loginState = " + event.getState().name());
        if (event.getState() == LoginState.LoggedOut) {
            // The activity starting OtpActivity_ is not finished here.
            OtpActivity_.intent(this).start();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(UINewApplicationVersionEvent event) {
        // Removing the sticky event keeps activities that register later from replaying the same
        // version dialog.
        EventBus.getDefault().removeStickyEvent(event);
        switch (event.getVersionStatus()) {
            case UPGRADE_AVAILABLE:
                updateVersionDialogsHelper.showDialogRecommendedUpgradeVersion(BaseActivity.this);
                break;
            case OUT_DATED:
                updateVersionDialogsHelper.showDialogMandatoryUpdateVersion(BaseActivity.this, event.isUserCanDelay(), event.isAfterDelay());
                break;
            case UP_TO_DATE:
                updateVersionDialogsHelper.closeAllUpdateDialogs();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UIMyUserPresenceChangeEvent event) {
        // The toast appears only on leaving DND into a connected presence.
        if (event.previousPresence.isDND() && !event.presence.isDND() && event.presence.isConnected()) {
            Toast.makeText(this, R.string.presence_change_to_online, Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, priority = 9)
    public void onEvent(UIOrganizationProfileLoadedEvent event) {
        recreate();
    }
}
