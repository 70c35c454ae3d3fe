/*
 * Runs the sign-in screens: one login fragment at a time sits in the placeholder view, and the
 * activity drives it from login-state changes. afterViews applies LoginManager's current state
 * once, and later changes arrive as event-bus events on the main thread. The fragments call back
 * through LoginListener. confirmPhoneNumber and verifyCode store the phone number, show a progress
 * dialog, set waitingForResponse and call LoginManager, whose result returns as a state event.
 * handleLoginState then closes dialogs, switches fragments, opens the start screen or shows an
 * error. Error dialogs appear only while waitingForResponse is true, and showing one clears it, so
 * each request gets at most one error dialog.
 */
package com.vellerex.italk.gui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.vellerex.italk.R;
import com.vellerex.italk.common.StringUtils;
import com.vellerex.italk.gui.events.UIOnLoginStateChangeEvent;
import com.vellerex.italk.gui.fragments.login.LoginIMEIFragment_;
import com.vellerex.italk.gui.fragments.login.LoginListener;
import com.vellerex.italk.gui.fragments.login.LoginNamePasswordFragment;
import com.vellerex.italk.gui.fragments.login.LoginNamePasswordFragment_;
import com.vellerex.italk.gui.fragments.login.OtpLoginInsertPhoneNumberFragment;
import com.vellerex.italk.gui.fragments.login.OtpLoginInsertPhoneNumberFragment_;
import com.vellerex.italk.gui.fragments.login.OtpLoginVerifyCodeFragment;
import com.vellerex.italk.gui.fragments.login.OtpLoginVerifyCodeFragment_;
import com.vellerex.italk.gui.managers.LoginManager;
import com.vellerex.italk.gui.views.helpers.ColorTransparentHelper;
import com.vellerex.italk.gui.views.helpers.ThemeColorsHelper;
import com.vellerex.italk.gui.views.helpers.WindowManagerHelper;
import com.vellerex.italk.service.models.LoginReason;
import com.vellerex.italk.service.models.LoginState;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.models.LoginType;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Being the LoginListener lets the hosted fragments report user actions here, and as the
 * back-stack listener it can update currentFragment after back navigation.
 */
public class OtpActivity extends BaseActivity implements LoginListener, FragmentManager.OnBackStackChangedListener {
    private final String LOG_TAG = OtpActivity.class.getSimpleName();
    /**
     * Each is null until its first show and is replaced by a new dialog on every show call.
     */
    private ProgressDialog connectingDialog, verifyingDialog;
    private AlertDialog failedDialog;
    private final int REQUEST_CHANGE_COUNTRY_CODE = 2;
    /**
     * Set by confirmPhoneNumber and read later by the code-entry step, by verifyCode and on a
     * successful login.
     */
    String fullPhoneNumber = "", phoneNumber = "", phoneCountryCode = "";
    LoginManager loginManager;
    boolean showDeactivatedFromServerDialog;
    /**
     * The fragment this activity last placed; handleLoginState and the dialogs test its type to
     * decide what to do next.
     */
    private Fragment currentFragment = null;
    /**
     * waitingForResponse is true from sending a request until a result, a back press or onStop;
     * the failure dialogs check it before showing.
     */
    private boolean waitingForResponse = false, ignoreNextDismiss = false;
    /**
     * Wall-clock milliseconds of the last showConnectingDialog, used to hold the dialog on screen
     * for a minimum time.
     */
    private long connectingDialogShown = 0;

    /**
     * Applies the state LoginManager already holds, so the right screen appears even if no change
     * event arrives later; loginManager must be set by now because it is used without a null
     * check.
     */
    protected void afterViews() {
        handleLoginState(loginManager.getLoginState(), loginManager.getLoginReason());
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For OTP_PCL logins it returns before the Google Play services check.
        if (this.loginManager.getLoginType() != null &&
                this.loginManager.getLoginType() == LoginType.OTP_PCL) {
            return;
        }
        getIsGooglePlayServicesAvailable();
    }



    @Override
    protected void onStop() {
        super.onStop();
        dismissConnectingDialog();
        dismissVerifyingDialog();
        waitingForResponse = false;
    }

    @Override
    public void onBackPressed() {
        // Clearing the flag first means a pending request's failure won't show a dialog after the
        // user has gone back.
        waitingForResponse = false;
        super.onBackPressed();
    }

    /**
     * replace() without addToBackStack, so these switches add no back-stack entries; commit() runs
     * the change asynchronously.
     */
    private void replaceFragment(Fragment fragment, String TAG) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.placeholder, fragment, TAG);
        fragmentTransaction.commit();
    }

    /**
     * Picks the first screen: a null login type counts as Auto. Auto with reason WrongData shows
     * device details, User_and_password shows the user-name form, and every other case shows the
     * phone-number screen.
     */
    private void showLoginFragment() {
        if (this.loginManager == null) {
            return;
        }
        LoginType loginType = this.loginManager.getLoginType() != null ? this.loginManager.getLoginType() : LoginType.Auto;
        switch (loginType) {
            case Auto:
                if (this.loginManager.getLoginReason() == LoginReason.WrongData) {
                    showDeviceDetailsFragment();
                } else {
                    showOtpLoginFirstFragment();
                }
                break;
            case User_and_password:
                showUserPasswordFragmentFragment();
                break;
            default:
                showOtpLoginFirstFragment();
                break;
        }
    }

    private void showUserPasswordFragmentFragment() {
        currentFragment = LoginNamePasswordFragment_.builder().build();
        replaceFragment(currentFragment, LoginNamePasswordFragment.TAG);
    }

    private void showOtpLoginFirstFragment() {
        currentFragment = OtpLoginInsertPhoneNumberFragment_.builder().build();
        replaceFragment(currentFragment, OtpLoginInsertPhoneNumberFragment.TAG);
    }

    private void showDeviceDetailsFragment() {
        // The type check stops a repeated event from rebuilding the device-details fragment while
        // it is already shown.
        if (!(currentFragment instanceof DisplayDeviceDetailsFragment)) {
            currentFragment = DisplayDeviceDetailsFragment_.builder().build();
            replaceFragment(currentFragment, OtpLoginInsertPhoneNumberFragment.TAG);
        }
    }

    private void showOtpLoginSecondStepFragment() {
        // Uses the number and country code stored by confirmPhoneNumber, so this step must come
        // after it.
        currentFragment = OtpLoginVerifyCodeFragment_.builder().phoneNumber(phoneNumber).countyZipCode(phoneCountryCode).build();
        replaceFragment(currentFragment, OtpLoginVerifyCodeFragment.TAG);
    }

    private void showFirebaseHttpFragment() {
        // Passes the full validated number and the OTP request URL from the settings' OTP section.
        currentFragment = LoginIMEIFragment_.builder().fullPhoneNumber(fullPhoneNumber).requestHttpOtpUrl(settingsManager.getSettingsModel().getOtpSettings().getRequestHttpOtpUrl()).build();
        replaceFragment(currentFragment, LoginNamePasswordFragment.TAG);
    }

    private boolean getIsGooglePlayServicesAvailable() {
        // True only when GoogleApiAvailability reports SUCCESS; every other result code gives
        // false.
        int res = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        return res == ConnectionResult.SUCCESS;
    }

    private void handleLoginFailure(LoginReason loginReason) {
        // The reason's integer value is shown as the error code next to a generic "try again"
        // message.
        showFailedDialog(getString(R.string.login_failed_please_try_again), String.valueOf(loginReason.getIntValue()));
        dismissConnectingDialog();
        // A failure on the code-entry screen sends the user back to the phone-number screen.
        if (currentFragment instanceof OtpLoginVerifyCodeFragment) {
            showOtpLoginFirstFragment();
        }
    }

    protected void showConnectingDialog() {
        // A new dialog is built on every call, replacing the reference to any earlier one.
        connectingDialog = new ProgressDialog(this, R.style.AlertDialogStyle);
        connectingDialog.setMessage(getString(R.string.call_connecting));
        connectingDialog.setIndeterminate(true);
        connectingDialog.setCanceledOnTouchOutside(false);
        connectingDialog.setOnDismissListener(dialog -> ignoreNextDismiss = false);
        connectingDialog.show();
        connectingDialogShown = System.currentTimeMillis();
    }

    @Override
    public void dismissConnectingDialog() {
        if (connectingDialog == null) {
            return;
        }
        // keep the dialog visible for at least half a second
        if (System.currentTimeMillis() - connectingDialogShown < 500) {
            dismissConnectingDialogDelayed();
        } else {
            connectingDialog.dismiss();
        }
    }

    protected void dismissConnectingDialogDelayed() {
        // Capturing the dialog now means the delayed dismiss closes this one, even if
        // showConnectingDialog creates another within the 500 ms.
        final ProgressDialog dialog = connectingDialog;
        if (dialog == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(dialog::dismiss, 500);
    }

    /**
     * Unlike the connecting dialog, this one has no minimum display time; handleLoginState closes
     * it at the start of every state change.
     */
    protected void showVerifyingDialog() {
        verifyingDialog = new ProgressDialog(this, R.style.AlertDialogStyle);
        verifyingDialog.setMessage(getString(R.string.verifying));
        verifyingDialog.setIndeterminate(true);
        verifyingDialog.setCanceledOnTouchOutside(false);
        verifyingDialog.show();
    }

    protected void dismissVerifyingDialog() {
        if (verifyingDialog != null) {
            verifyingDialog.dismiss();
        }
    }

    protected void showFailedDialog(String errorMsg, String status) {
        // Drops the dialog when no request is pending; clearing the flag below suppresses further
        // dialogs until the next request sets it again.
        if (!waitingForResponse) {
            Logger.debug(LOG_TAG, "showFailedDialog() aborting dialog, the user is not waiting for response");
            return;
        }
        waitingForResponse = false;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        View layout = getLayoutInflater().inflate(R.layout.login_alert_dialog, null);
        ((TextView) layout.findViewById(R.id.TextViewErrorCode)).setText(status);
        ((TextView) layout.findViewById(R.id.TextViewErrorMessage)).setText(errorMsg);
        TextView buttonOk = layout.findViewById(R.id.ButtonOK);
        buttonOk.setOnClickListener(v -> failedDialog.dismiss());

        dialogBuilder.setView(layout);
        failedDialog = dialogBuilder.create();
        failedDialog.show();
        failedDialog.setCanceledOnTouchOutside(false);
    }

    protected void showDeactivatedFromServerDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        adb.setMessage(getString(R.string.deactivated_from_server));
        // Confirming clears the showDeactivatedFromServerDialog flag.
        adb.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
            dialogInterface.cancel();
            showDeactivatedFromServerDialog = false;
        });
        AlertDialog alertDialog = adb.create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        final Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (button != null) {
            button.setTextColor(ThemeColorsHelper.getPrimaryColor(this.getApplicationContext()));
            button.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    protected void confirmPhoneNumberHttp() {
        WindowManagerHelper.hideKeyboard(this);
        FrameLayout dummyLay = findViewById(R.id.placeholder);
    }

    @Override
    public void onBackStackChanged() {
        // When back navigation empties the stack, currentFragment is re-pointed at the fragment
        // found by the phone-number screen's tag, if there is one.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            Fragment mainFragment = getSupportFragmentManager().findFragmentByTag(OtpLoginInsertPhoneNumberFragment.TAG);
            if (mainFragment != null) {
                currentFragment = mainFragment;
            }
        }
    }

    /**
     * MAIN thread mode runs handleLoginState on the UI thread, where it can touch dialogs and
     * fragments.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(UIOnLoginStateChangeEvent event) {
        Logger.debug(LOG_TAG, "UIOnLoginStateChangeEvent (OTPActivity): loginState = " + event.getState().name());
        handleLoginState(event.getState(), event.getReason());
    }

    @Override
    public void confirmPhoneNumber(String countryCode, String phoneNumber) {
        this.phoneNumber = phoneNumber;
        this.phoneCountryCode = countryCode;
        // The country code is saved as the preferred default only when validation returns a
        // non-empty number.
        fullPhoneNumber = StringUtils.validatePhoneNumber(countryCode, phoneNumber);
        if(!fullPhoneNumber.isEmpty())
            settingsManager.setPrefLoginCountryCode(countryCode);
        // The dialog and the flag are set before the request starts, so a result handled right
        // away still finds them set.
        showConnectingDialog();
        this.waitingForResponse = true;

        // For the Firebase HTTP type a fragment takes over the request; for every other type
        // LoginManager.requestOtp sends it, and the outcome comes back through handleLoginState.
        if (loginManager.getLoginType() == LoginType.OTP_FIRE_BASE_HTTP) {
            showFirebaseHttpFragment();
        } else {
            loginManager.requestOtp(fullPhoneNumber);
        }
    }

    @Override
    public void verifyCode(String enteredCode) {
        showVerifyingDialog();
        this.waitingForResponse = true;
        // Uses fullPhoneNumber from confirmPhoneNumber; on a fresh activity instance it is still
        // the empty string.
        loginManager.login(fullPhoneNumber, enteredCode);
    }

    @Override
    public void showOtpLoginInsertPhoneNumberFragment() {
        showOtpLoginFirstFragment();
    }

    @Override
    public void handleLoginState(LoginState state, LoginReason loginReason) {
        // Runs for every state, so a verify request's dialog closes whatever the outcome.
        dismissVerifyingDialog();
        // The user-name form takes the outcome of the sign-in it started itself; only a log-out
        // replaces it.
        if (currentFragment instanceof LoginNamePasswordFragment && state != LoginState.LoggedOut) {
            return;
        }
        // None shows the start screen, OtpRequestSuccess moves to code entry, LoginSuccess leaves
        // for the start activity, and any other state is handled by its reason.
        if (state == LoginState.None) {
            showLoginFragment();
        } else if (state == LoginState.OtpRequestSuccess) {
            dismissConnectingDialog();
            showOtpLoginSecondStepFragment();
        } else if (state == LoginState.LoginSuccess) {
            this.waitingForResponse = false;
            settingsManager.setPrefLastLoginPhoneNumber(phoneNumber);
            // NEW_TASK together with CLEAR_TASK clears the current task, so back from the start
            // screen does not return to this login activity.
            StartActivity_.intent(this)
                    .flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    .start();
        } else {
            // loginReason must be non-null here; a switch on a null enum throws
            // NullPointerException.
            switch (loginReason) {
                case InappropriateLoginAutoMethod:
                    showLoginFragment();
                    break;
                case Deactivated:
                    // The dialog stays on top while the start screen is placed underneath it.
                    showDeactivatedFromServerDialog();
                    showLoginFragment();
                    break;
                case InvalidPhoneNumber:
                    // Each of these error dialogs shows only if a request is still pending, per
                    // the waitingForResponse check.
                    dismissConnectingDialog();
                    showFailedDialog(getString(R.string.invalid_phone_number));
                    break;
                case InvalidVerificationCode:
                    Logger.error(LOG_TAG, "Failed to get user token");
                    // After the dialog is confirmed, the code-entry fragment is reset so the user
                    // can try again.
                    showFailedDialog(getString(R.string.wrong_verification_code));
                    break;
                case RequestOtpNetwork:
                    dismissConnectingDialog();
                    showFailedDialog(getString(R.string.failed_otp_network));
                    break;
                case OtpTooManyRetries:
                    showFailedDialog(getString(R.string.firebase_too_many_retries));
                    dismissConnectingDialog();
                    break;
                case OtpUserNotExist:
                    dismissConnectingDialog();
                    showFailedDialog(getString(R.string.firebase_user_not_exise));
                    // The user is sent back from code entry to the phone-number screen to give a
                    // different number.
                    if (currentFragment instanceof OtpLoginVerifyCodeFragment) {
                        showOtpLoginFirstFragment();
                    }
                    break;
                case InappropriateLoginSmsMethod:
                    dismissConnectingDialog();
                    showFailedDialog(getString(R.string.failed_inappropriate_login_sms_method));
                    break;
                default:
                    // The start screen is placed first, then the generic failure dialog with the
                    // numeric reason code.
                    showLoginFragment();
                    handleLoginFailure(loginReason);
                    break;
            }
        }
    }

    @Override
    public void showFailedDialog(String errorMsg) {
        // Applies the same pending-request check and one-dialog-per-request rule as the
        // two-argument overload.
        if (!waitingForResponse) {
            Logger.debug(LOG_TAG, "showFailedDialog() aborting dialog, the user is not waiting for response");
            return;
        }
        waitingForResponse = false;
        AlertDialog.Builder adb = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        adb.setMessage(errorMsg);
        adb.setPositiveButton(getString(R.string.ok), (dialogInterface, i) -> {
            dialogInterface.cancel();
            // Confirming on the code-entry screen calls reset() on that fragment, so the user can
            // enter the code again.
            if (currentFragment instanceof OtpLoginVerifyCodeFragment) {
                ((OtpLoginVerifyCodeFragment) currentFragment).reset();
            }
        });
        AlertDialog alertDialog = adb.create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        final Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (button != null) {
            // The button text uses the dark background colour at half opacity (alpha 0.5).
            button.setTextColor(ColorTransparentHelper.getColorWithAlpha(ContextCompat.getColor(this, R.color.wb_bg_dark), 0.5F));
            button.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    @Override
    public void closeFragment() {
        // The connecting dialog and waitingForResponse are left as they are here.
        ignoreNextDismiss = false;
        // The page's bridge calls this off the main thread; the page gives way to the phone-number
        // screen.
        runOnUiThread(this::showOtpLoginFirstFragment);
    }

    @Override
    public void setVerificationId(String veriId) {
        // Passes the ID straight to LoginManager; the activity keeps no copy of it.
        loginManager.setVerificationId(veriId);
    }
}
