/*
 * Routes the app from its splash screen to the next screen according to the login state and
 * reason, and shows connection status meanwhile. Login changes arrive as EventBus events, which
 * are received only between onStart and onStop, or are re-read from the login manager in onResume.
 * Both paths feed lunchNextActivity, which ignores a repeat of the last state and reason pair.
 * setConnectionState updates the status text and may schedule a connecting dialog on a main-thread
 * Handler after a delay. dismissConnectingDialog sets a flag that makes the next show request
 * return without showing anything.
 */
package com.vellerex.italk.gui.activities;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.vellerex.italk.R;
import com.vellerex.italk.common.PermissionsManager;
import com.vellerex.italk.gui.events.UIConnectivityChangedEvent;
import com.vellerex.italk.gui.events.UIOnLoginStateChangeEvent;
import com.vellerex.italk.gui.managers.ApplicationDataManager;
import com.vellerex.italk.gui.managers.LoginManager;
import com.vellerex.italk.gui.managers.SettingsManager;
import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager;
import com.vellerex.italk.gui.views.helpers.DialogHelper;
import com.vellerex.italk.service.models.LoginReason;
import com.vellerex.italk.service.models.LoginState;
import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.models.Connectivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends AppCompatActivity {
    /**
     * Last pair handled by lunchNextActivity; both are null until its first call, so that call
     * proceeds unless it is also given two nulls.
     */
    private LoginState loginState;
    private LoginReason loginReason;

    private ProgressDialog connectingDialog;
    /**
     * Set by dismissConnectingDialog and consumed by the next showConnectingDialog, which then
     * returns without showing, so a delayed show that is still queued after a dismiss is skipped
     * once.
     */
    private boolean cancelConnectingDialog;
    /**
     * Keeps StartActivity_ from being started twice when several events report success or
     * background retrying.
     */
    private boolean isAlreadyStartedMainActivity;
    /**
     * Starts false and is passed to requestButteryPermissions, then set to the negation of that
     * call's result.
     */
    private boolean firstLaunch;

    TextView textViewLoginState;

    boolean showRecommendedUpdate;

    /**
     * Filled from the intent extra or saved state; showDeactivatedFromServerDialog does nothing
     * while this is false, and the value is forwarded to OtpActivity_.
     */
    boolean showDeactivatedFromServerDialog = false;

    PermissionsManager permissionsManager;

    LoginManager loginManager;

    ServiceConnectionManager serviceConnectionManager;

    SettingsManager settingsManager;

    ApplicationDataManager applicationDataManager;

    DialogHelper dialogHelper;

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means login and connectivity events are
        // only delivered while the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Runs once the manager fields and extras are set. requestButteryPermissions is only tried
     * when requestPermissions returns false, and routing then starts from the manager's current
     * state.
     */
    protected void afterInject() {
        if (!this.permissionsManager.requestPermissions(this)) {
            this.firstLaunch = !this.permissionsManager.requestButteryPermissions(this, this.firstLaunch);
        }
        this.lunchNextActivity(loginManager.getLoginState(), loginManager.getLoginReason());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (serviceConnectionManager != null) {
            serviceConnectionManager.registerClient();
        }
        // Catches login changes that happened while this activity was unregistered from the event
        // bus.
        if (loginManager.getLoginState() != loginState || loginManager.getLoginReason() != loginReason)
            lunchNextActivity(loginManager.getLoginState(), loginManager.getLoginReason());
        settingsManager.setIsAllTimeLocationPermissionRequest(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops a pending delayed dialog so it cannot appear once the activity is no longer in the
        // foreground.
        handler.removeCallbacks(connectingDialogRunnable);
    }

    /**
     * Example: None or InProgress passes the first test but neither inner branch, so nothing is
     * started; the pair is still stored and showRecommendedUpdate is still cleared.
     */
    private void lunchNextActivity(LoginState loginState, LoginReason loginReason) {
        if (this.loginState == loginState && this.loginReason == loginReason)
            return;

        Logger.debug("SplashActivity", String.format("lunchNextActivity: state %s reason %s", loginState, loginReason));
        this.loginState = loginState;
        this.loginReason = loginReason;

        // Failed and LoggedOut lead to OtpActivity_, except the deactivated IMEI-login case, which
        // stays here and shows the dialog instead.
        if (loginState != LoginState.Failed && loginState != LoginState.LoggedOut) {
            if (loginState == LoginState.LoginSuccess || loginState == LoginState.TryingInBackground) {
                if (isAlreadyStartedMainActivity) {
                    return;
                }
                isAlreadyStartedMainActivity = true;
                this.dismissConnectingDialog();
                StartActivity_.intent(this).showRecommendedUpdate(showRecommendedUpdate).start();
            }
        } else if (loginReason == LoginReason.Deactivated && loginManager.isImeiLogin()) {
            this.showDeactivatedFromServerDialog();
        } else {
            this.dismissConnectingDialog();
            OtpActivity_.intent(this)
                    .showRecommendedUpdate(showRecommendedUpdate)
                    .showDeactivatedFromServerDialog(showDeactivatedFromServerDialog)
                    .start();
        }

        // Cleared after every new pair, so the recommended-update flag is forwarded with at most
        // one launch.
        showRecommendedUpdate = false;
    }

    protected void setConnectionState() {
        if (textViewLoginState == null)
            return;

        // No internet takes precedence over every login state.
        if (applicationDataManager.getConnectivity() == Connectivity.No_Internet) {
            textViewLoginState.setText(getString(R.string.waiting_for_network));
        } else {
            switch (loginManager.getLoginState()) {
                case None:
                case InProgress:
                case TryingInBackground:
                    showConnectingDialogWithDelay();
                    textViewLoginState.setText(getString(R.string.connecting));
                    break;
                // Failed with InappropriateLoginAutoMethod leaves the text as it was; LoggedOut
                // and LoginSuccess are not handled and also leave it unchanged.
                case Failed:
                    if (loginManager.getLoginReason() != LoginReason.InappropriateLoginAutoMethod) {
                        textViewLoginState.setText(String.format(getString(R.string.connection_failed), settingsManager.getSettingsModel().getLoginByDeviceSyncInterval()));
                    }
                    break;
            }
        }
    }

    protected void showErrorDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(R.string.error_time_out_title);
        dialogBuilder.setMessage(R.string.fatal_error);
        // finishAffinity closes this activity and those below it in the same task.
        dialogBuilder.setPositiveButton(R.string.ok, (dialogInterface, i) -> finishAffinity());
        dialogBuilder.create().show();
    }

    protected void showDeactivatedFromServerDialog() {
        // Shows at most once: the flag is cleared when the dialog's button is pressed, and that
        // cleared value is what gets saved.
        if (!showDeactivatedFromServerDialog) return;
        dialogHelper.showDeactivatedFromServerDialog(this, (dialogInterface, i) -> {
            showDeactivatedFromServerDialog = false;
            SpannableString content = new SpannableString(getString(R.string.tap_to_reconnect));
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            textViewLoginState.setText(content);
            // One-shot listener: it clears its own registration after the first tap, so repeated
            // taps do not start several logins.
            textViewLoginState.setOnClickListener(view -> {
                textViewLoginState.setText("");
                showConnectingDialogWithDelay();
                reconnect();
                textViewLoginState.setOnClickListener(null);
            });
        });
    }

    protected void reconnect() {
        loginManager.login();
    }

    private Runnable connectingDialogRunnable = this::showConnectingDialog;
    private Handler handler = new Handler(Looper.getMainLooper());

    // Shows the connecting dialog only after a short delay, restarting the delay on each call.
    private void showConnectingDialogWithDelay() {
        // Example: calls at 0 ms and 200 ms leave a single pending show, which fires at 500 ms.
        if (handler != null && connectingDialogRunnable != null) {
            handler.removeCallbacks(connectingDialogRunnable);
            handler.postDelayed(connectingDialogRunnable, 300);
        }
    }

    public void showConnectingDialog() {
        if (cancelConnectingDialog) {
            cancelConnectingDialog = false;
            return;
        }
        // A dialog already on screen is kept instead of stacking another one over it.
        if (connectingDialog != null && connectingDialog.isShowing())
            return;
        this.connectingDialog = new ProgressDialog(this, R.style.AlertDialogStyle);
        connectingDialog.setMessage(getString(R.string.call_connecting));
        connectingDialog.setIndeterminate(true);
        connectingDialog.setCanceledOnTouchOutside(false);
        // The dialog is built but not shown on an activity that is finishing.
        if (!isFinishing())
            connectingDialog.show();
    }

    public void dismissConnectingDialog() {
        // Set even when nothing is pending, so the next show request, whenever it comes, is
        // skipped.
        cancelConnectingDialog = true;
        if (connectingDialog != null) {
            connectingDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UIConnectivityChangedEvent event) {
        // Reads the state from the manager because this event carries no login state.
        lunchNextActivity(loginManager.getLoginState(), loginManager.getLoginReason());
        setConnectionState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UIOnLoginStateChangeEvent event) {
        lunchNextActivity(event.getState(), event.getReason());
        setConnectionState();
    }
}
