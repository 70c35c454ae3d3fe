/*
 * Login screen: after the first layout it centers the logo, slides it up and fades in the sign-in
 * form, keeps the sign-in button enabled only while both fields hold non-blank text, and passes
 * credentials to SettingsManager. Each attempt shows an indeterminate progress bar, hides the form
 * and arms a 10-second timeout. handleSignInResult, driven by that timeout or by another caller,
 * accepts only the first result per attempt: it opens StartActivity on success, retries timeouts
 * up to three attempts, and otherwise shows an error dialog that restores the form. A global
 * layout listener detects the soft keyboard and raises or lowers the form, and seven taps on the
 * version label open a password dialog for the settings screens.
 */
package com.vellerex.italk.gui.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.events.UISettingsChangedEvent;
import com.vellerex.italk.gui.managers.ApplicationDataManager;
import com.vellerex.italk.gui.managers.LoginManager;
import com.vellerex.italk.gui.managers.SettingsManager;
import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager;
import com.vellerex.italk.gui.views.animations.ExpandViewAnimation;
import com.vellerex.italk.gui.views.helpers.ColorTransparentHelper;
import com.vellerex.italk.gui.views.listeners.MultiClickListener;
import com.vellerex.italk.service.models.AppSettings;
import com.pelberen.sdk.models.sip.RegisterReason;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    ApplicationDataManager applicationDataManager;
    ServiceConnectionManager serviceConnectionManager;

    @ViewById(R.id.editTextUserName)
    EditText editTextUserName;

    @ViewById(R.id.editTextPassword)
    EditText editTextPassword;

    @ViewById(R.id.buttonSignIn)
    Button buttonSignIn;

    @ViewById(R.id.relativeLayoutSignIn)
    View relativeLayoutSignIn;

    @ViewById(R.id.relativeLayoutIconContainer)
    View relativeLayoutIconContainer;

    @ViewById(R.id.linearLayoutVersion)
    View linearLayoutVersion;

    LoginManager loginManager;

    /**
     * Resting top margin of the sign-in form, read from the theme in afterInject; -1 if the theme
     * does not define the attribute.
     */
    int signInPartTopMargin;
    @ViewById(R.id.ImageViewSmartResponder)
    ImageView imageViewSmartResponder;

    /**
     * Offset added to the logo margin to give the form's raised position while the keyboard is
     * open; also from the theme, -1 if undefined.
     */
    int imageViewSmartResponderTopMargin;
    /**
     * Target top margin for the logo slide, also used as the base of the form's raised position.
     */
    int boardingItalkTopMargin;
    /**
     * Keyboard state last seen by the layout listener, so each open or close moves the form once;
     * signIn resets it to false.
     */
    private boolean softKeyBoardIsOpened = false;

    /**
     * True while no sign-in attempt awaits a result; signIn clears it and the first
     * handleSignInResult call sets it back, so later results for the same attempt are ignored.
     */
    private boolean registerHandle = true;
    /**
     * Counts consecutive timeouts; reset to 0 when the third one shows the dialog.
     */
    private int logInTimeOutCounter = 0;
    /**
     * Created with the activity on the main thread, so the timeout runnable runs there.
     */
    private final Handler logInTimeOutHandler = new Handler();

    @AfterInject
    public void afterInject() {
        // The order in this array fixes the indexes read below: 0 is the form margin and 1 is the
        // logo offset.
        TypedArray typedArray = obtainStyledAttributes(new int[]{
                R.attr.splash_screen_sign_in_part_top_margin,
                R.attr.splash_screen_text_top_margin
        });
        signInPartTopMargin = typedArray.getDimensionPixelSize(0, -1);
        imageViewSmartResponderTopMargin = typedArray.getDimensionPixelSize(1, -1);

        // The TypedArray must be recycled after reading so the framework can reuse it.
        typedArray.recycle();
    }

    @Bean
    SettingsManager settingsManager;
    private AppSettings settingsModel;

    @AfterViews
    public void afterViews() {
        TextChangeListener textChangeListener = new TextChangeListener();
        editTextUserName.addTextChangedListener(textChangeListener);
        editTextPassword.addTextChangedListener(textChangeListener);

        setListenerToRootView();

        if (isRtlLayout()) {
            editTextPassword.setGravity(Gravity.RIGHT);
        } else {
            editTextPassword.setGravity(Gravity.LEFT);
        }

        // Posted so the container has been measured; centerItalkImage needs its height, which is 0
        // before the first layout pass.
        relativeLayoutIconContainer.post(new Runnable() {
            @Override
            public void run() {
                centerItalkImage();
                animationItalkImage();
                fadeInLogInPart();
            }
        });

        linearLayoutVersion.setSoundEffectsEnabled(false);
        // Seven taps on the version label open the protected settings dialog
        linearLayoutVersion.setOnClickListener(new MultiClickListener(7) {
            @Override
            public void onRequiredClicksReached() {
                showPasswordAppSettingsDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The listener is set in onResume and removed in onPause, so a tap cannot start a sign-in
        // while the activity is not in the foreground.
        buttonSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        buttonSignIn.setOnClickListener(null);
    }

    protected void signIn() {
        String userName = editTextUserName.getText().toString();
        String password = editTextPassword.getText().toString();

        // Both fields must be non-empty; unlike the button check, whitespace-only text passes
        // here.
        if (userName != null && !userName.isEmpty() && password != null && !password.isEmpty()) {
            // Opens the attempt, so the next handleSignInResult call is accepted.
            registerHandle = false;
            // The keyboard is hidden next; with the flag already false, the layout listener's
            // close branch returns early and does not try to move the hidden form.
            softKeyBoardIsOpened = false;
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            relativeLayoutSignIn.setVisibility(View.GONE);

            // Only stores the credentials; the outcome arrives later through handleSignInResult.
            signIn(userName, password);
            // Timeout for the login attempt; replaces any timeout left from an earlier attempt
            logInTimeOutHandler.removeCallbacksAndMessages(null);
            // If no result has been accepted after 10000 ms, a failure with a null reason is
            // reported, which handleSignInResult treats as a timeout.
            logInTimeOutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleSignInResult(false, null);
                }
            }, 10000);
        }
    }

    /**
     * Overridable step; here it only hands the credentials to SettingsManager.
     */
    protected void signIn(String userName, String password) {
        settingsManager.setUserNameAndPassword(userName, password);
    }

    @UiThread
    protected void handleSignInResult(Boolean success, RegisterReason registerReason) {
        // Once the flag is true the attempt has been answered; for example, the timeout runnable,
        // which is not removed on success, is dropped here when it fires later.
        if (registerHandle)
            return;
        else
            registerHandle = true;

        // Success replaces this screen with StartActivity, and finish removes the login screen
        // from the back stack.
        if (success) {
            StartActivity_.intent(this).start();
            finish();
        } else {
            // A null reason means the timeout fired. The first and second timeouts raise the
            // counter to 1 and 2 and call signIn again with the current field contents; the third
            // raises it to 3, resets it to 0 and shows the time-out dialog, so at most three
            // attempts of 10 seconds each are made.
            if (registerReason == null) {
                logInTimeOutCounter++;
                if (logInTimeOutCounter < 3) {
                    signIn();
                } else {
                    logInTimeOutCounter = 0;
                    showTimeOutDialogError();
                    // The bar stays visible but stops spinning until OK in the dialog hides it.
                    progressBar.setIndeterminate(false);
                }
            } else {
                progressBar.setIndeterminate(false);
                // Every non-null reason other than a network error is shown as an authentication
                // failure.
                if (registerReason == RegisterReason.NetworkError) {
                    showNetworkConnectionDialogError();
                } else {
                    showAuthenticationDialogError();
                }
            }
        }
    }

    private void showTimeOutDialogError() {
        showErrorDialog(getString(R.string.error_time_out_title), getString(R.string.error_time_out_message));
    }

    private void showAuthenticationDialogError() {
        showErrorDialog(getString(R.string.error_authentication_title), getString(R.string.error_authentication_message));
    }

    private void showNetworkConnectionDialogError() {
        showErrorDialog(getString(R.string.error_network_connection_title), getString(R.string.error_network_connection_message));
    }

    /**
     * Shared by the three error dialogs. The dialog is not cancelable, so OK is the only way out,
     * and that button hides the progress bar, puts the form back at its resting margin and clears
     * the stored credentials.
     */
    private void showErrorDialog(String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, id) -> {
            dialog.cancel();

            progressBar.setVisibility(View.GONE);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayoutSignIn.getLayoutParams();
            layoutParams.topMargin = signInPartTopMargin;
            relativeLayoutSignIn.setLayoutParams(layoutParams);
            relativeLayoutSignIn.setVisibility(View.VISIBLE);
            settingsManager.clearUserNameAndPassword();
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // No dialog is shown for a window that is already closing.
        if (isFinishing())
            return;

        alertDialog.show();
        // getButton returns the button only after show, so the colour is applied afterwards.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.wb_bg_medium));
    }

    private void animationItalkImage() {
        int topMargin = this.boardingItalkTopMargin;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayoutIconContainer.getLayoutParams();
        // The slide goes from the centered margin to boardingItalkTopMargin: centered at 800 with
        // a target of 200 gives -600 px. It waits 1500 ms and lasts 1000 ms, and fillAfter keeps
        // the logo where it ends.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, topMargin - layoutParams.topMargin);

        translateAnimation.setDuration(1000);
        translateAnimation.setFillAfter(true);
        translateAnimation.setStartOffset(1500);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The fields are disabled while the logo moves and re-enabled when it stops.
                editTextPassword.setEnabled(false);
                editTextUserName.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                editTextPassword.setEnabled(true);
                editTextUserName.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        relativeLayoutIconContainer.startAnimation(translateAnimation);
    }

    private void fadeInLogInPart() {
        Animation fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
        fadeAnimation.setDuration(1000);
        // 2500 ms equals the logo's 1500 ms delay plus its 1000 ms slide, so the form fades in as
        // the logo settles.
        fadeAnimation.setStartOffset(2500);

        relativeLayoutSignIn.startAnimation(fadeAnimation);
    }

    private void pushDownLogInPart() {
        // Nothing moves while the form is hidden during a sign-in attempt.
        if (relativeLayoutSignIn.getVisibility() != View.VISIBLE)
            return;

        ExpandViewAnimation.expandView(imageViewSmartResponder, 250, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Focus is captured before the move and restored at its end, after the layout params
        // change.
        View focusElement = getCurrentFocus();

        // Distance from the raised position back to the resting margin: resting 900 and raised 200
        // + 100 = 300 gives +600 px downward.
        float toYDelta = signInPartTopMargin - (boardingItalkTopMargin + imageViewSmartResponderTopMargin);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, toYDelta);

        translateAnimation.setDuration(250);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The translation only moves the drawing, so at the end the real top margin is set
                // and the animation cleared, making the form's touch areas match where it appears.
                animation.setFillEnabled(false);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayoutSignIn.getLayoutParams();
                layoutParams.topMargin = signInPartTopMargin;
                relativeLayoutSignIn.setLayoutParams(layoutParams);
                relativeLayoutSignIn.clearAnimation();
                focusElement.requestFocus();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        relativeLayoutSignIn.startAnimation(translateAnimation);
    }

    private boolean isRtlLayout() {
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    private void pushUpLogInPart() {
        if (relativeLayoutSignIn.getVisibility() != View.VISIBLE)
            return;

        ExpandViewAnimation.collapseView(imageViewSmartResponder, 250, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        View focusElement = getCurrentFocus();
        // Raised position is the logo margin plus the theme offset; the move is measured from the
        // current margin, so 900 down to 300 gives -600 px.
        final int marginTop = boardingItalkTopMargin + imageViewSmartResponderTopMargin;

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayoutSignIn.getLayoutParams();
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, marginTop - layoutParams.topMargin);

        translateAnimation.setDuration(250);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animation.setFillEnabled(false);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayoutSignIn.getLayoutParams();
                // The same hand-off as in pushDownLogInPart: the real margin replaces the drawn
                // translation.
                layoutParams.topMargin = marginTop;
                relativeLayoutSignIn.setLayoutParams(layoutParams);
                relativeLayoutSignIn.clearAnimation();
                focusElement.requestFocus();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        relativeLayoutSignIn.startAnimation(translateAnimation);
    }

    /**
     * Shared by both fields; it recomputes the result from both fields' current contents, not only
     * the edited one.
     */
    private class TextChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The button is enabled only when both fields contain at least one non-whitespace
            // character.
            Boolean isButtonEnabled = false;
            String userName = editTextUserName.getText().toString();
            if (userName != null && !editTextUserName.getText().toString().isEmpty()
                    && editTextUserName.getText().toString().trim().length() != 0) {
                String password = editTextPassword.getText().toString();
                if (password != null && !editTextPassword.getText().toString().isEmpty()
                        && editTextPassword.getText().toString().trim().length() != 0) {
                    isButtonEnabled = true;
                }
            }

            setButtonSignInEnabled(isButtonEnabled);
        }
    }

    private void setButtonSignInEnabled(Boolean isEnabled) {
        buttonSignIn.setEnabled(isEnabled);
        if (isEnabled) {
            buttonSignIn.setTextColor(ContextCompat.getColor(this, R.color.wb_bg_dark));
        } else {
            // The disabled state uses the same colour at half alpha.
            int semiTransparentColor = ColorTransparentHelper.getColorWithAlpha(ContextCompat.getColor(this, R.color.wb_bg_dark), 0.5f);
            buttonSignIn.setTextColor(semiTransparentColor);
        }
    }

    private void showPasswordAppSettingsDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_show_settings, null);

        alertDialogBuilder.setView(dialogView);

        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
            dialog.cancel();
        });

        alertDialogBuilder.setPositiveButton(getString(R.string.ok), (dialog, id) -> {
            EditText passwordEditText = dialogView.findViewById(R.id.TextViewPassword);
            String passwordText = passwordEditText.getText().toString();
            // Empty input skips the comparison; the dialog still closes because a positive button
            // dismisses it.
            if (TextUtils.isEmpty(passwordText))
                return;

            // The entered text is compared with two string resources: a match with the first opens
            // the general settings and a match with the second opens the technician settings, and
            // any other text just closes the dialog.
            String settingsPassword = getString(R.string.settings_password);
            String technicianSettingsPassword = getString(R.string.technician_settings_password);
            if (passwordText.equals(settingsPassword)) {
                SettingsActivity_.intent(this).start();
            } else if (passwordText.equals(technicianSettingsPassword)) {
                TechnicianSettingsActivity_.intent(this).start();
            }

            dialog.cancel();
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.wb_bg_dark));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.wb_bg_dark));
    }

    @ViewById(R.id.progressBar)
    ProgressBar progressBar;

    public void setListenerToRootView() {
        // The content root is watched because its visible frame shrinks when the keyboard opens.
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                activityRootView.getWindowVisibleDisplayFrame(r);

                // A height loss above 15% of the root view is treated as the soft keyboard being shown
                int heightDiff = activityRootView.getRootView().getHeight() - r.bottom;
                // With a root height of 2000 and a visible bottom of 1200 the difference is 800,
                // above 300, so the keyboard counts as open; a difference of 100 stays below the
                // threshold.
                if (heightDiff > activityRootView.getRootView().getHeight() * 0.15) {
                    // Global layout fires often, and the flag makes each transition move the form
                    // only once.
                    if (softKeyBoardIsOpened)
                        return;

                    softKeyBoardIsOpened = true;
                    pushUpLogInPart();
                } else {
                    if (!softKeyBoardIsOpened)
                        return;

                    softKeyBoardIsOpened = false;
                    pushDownLogInPart();
                }
            }
        });
    }

    private void centerItalkImage() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayoutIconContainer.getLayoutParams();
        Display display = getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        // Centers the container vertically on the display: a 1920 px screen and a 400 px container
        // give 960 - 200 = 760.
        layoutParams.topMargin = screenSize.y / 2 - relativeLayoutIconContainer.getHeight() / 2;
        relativeLayoutIconContainer.setLayoutParams(layoutParams);
    }

    @Override
    @Subscribe(sticky = true)
    public void onEvent(UISettingsChangedEvent event) {
        settingsModel = event.getNewSettingsModel();
    }
}
