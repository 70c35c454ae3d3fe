/*
 * Shows the user name and password sign-in screen. Once the view is laid out it centers the icon,
 * slides it up and fades in the sign-in panel, and a global layout listener raises or lowers the
 * panel as the soft keyboard opens or closes. A sign-in checks both fields, hides the keyboard,
 * swaps the panel for an indeterminate progress bar and starts the login together with a
 * ten-second timeout. Whichever of the login result and the timeout reaches handleSignInResult
 * first decides the outcome, guarded by registerHandle. A failure ends in an error dialog whose OK
 * button restores the panel and clears the stored credentials.
 */
package com.vellerex.italk.gui.fragments.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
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
import com.vellerex.italk.gui.activities.SettingsActivity_;
import com.vellerex.italk.gui.activities.StartActivity_;
import com.vellerex.italk.gui.activities.TechnicianSettingsActivity_;
import com.vellerex.italk.gui.fragments.BaseFragment;
import com.vellerex.italk.gui.managers.LoginManager;
import com.vellerex.italk.gui.managers.SettingsManager;
import com.vellerex.italk.gui.views.animations.ExpandViewAnimation;
import com.vellerex.italk.gui.views.helpers.ColorTransparentHelper;
import com.vellerex.italk.gui.views.helpers.ThemeColorsHelper;
import com.vellerex.italk.gui.views.listeners.MultiClickListener;
import com.vellerex.italk.service.models.LoginReason;
import com.vellerex.italk.service.models.LoginState;
import com.pelberen.sdk.models.sip.RegisterReason;

/**
 * The view fields, the two managers and the margin fields are assigned by the generated subclass,
 * which also calls afterInject and afterViews at the right points of the lifecycle.
 */
public class LoginNamePasswordFragment extends BaseFragment {
    public static final String TAG = LoginNamePasswordFragment.class.getSimpleName();

    View relativeLayoutSignIn;

    Button buttonSignIn;

    EditText editTextUserName;

    EditText editTextPassword;

    View relativeLayoutIconContainer;

    ProgressBar progressBar;

    ImageView imageViewSmartResponder;

    View linearLayoutVersion;

    SettingsManager settingsManager;

    LoginManager loginManager;

    /**
     * Last keyboard state seen by the root layout listener, so a push animation runs only when
     * that state changes.
     */
    private boolean softKeyBoardIsOpened = false;
    /**
     * True while no sign-in is pending: signIn() clears it and handleSignInResult sets it back on
     * its first call, so each attempt is decided once.
     */
    private boolean registerHandle = true;
    /**
     * Counts consecutive timeouts of the current sign-in. It returns to 0 when the timeout dialog
     * is shown or another failure ends the sign-in.
     */
    private int logInTimeOutCounter = 0;

    /**
     * Bound to the main looper, so the timeout callback runs on the UI thread, where the views are
     * touched.
     */
    private final Handler timeOutHandler = new Handler(Looper.getMainLooper());

    /**
     * Kept so onDestroyView removes the listener from the same view it was added to.
     */
    private View listenedRootView;

    private ViewTreeObserver.OnGlobalLayoutListener rootViewLayoutListener;

    /**
     * Resting top margin of the sign-in panel. The raised margin used while the keyboard is open
     * is boardingItalkTopMargin plus imageViewSmartResponderTopMargin.
     */
    int signInPartTopMargin;

    int boardingItalkTopMargin;

    int imageViewSmartResponderTopMargin;

    public void afterInject() {
        // Index 0 feeds signInPartTopMargin and index 1 feeds imageViewSmartResponderTopMargin,
        // each -1 when the theme lacks the attribute; this replaces the dimension value the
        // subclass assigned just before calling afterInject.
        TypedArray a = getContext().obtainStyledAttributes(new int[]{R.attr.splash_screen_sign_in_part_top_margin, R.attr.splash_screen_text_top_margin});
        signInPartTopMargin = a.getDimensionPixelSize(0, -1);
        imageViewSmartResponderTopMargin = a.getDimensionPixelSize(1, -1);

        // A TypedArray must be recycled once its values are read.
        a.recycle();
    }

    public void afterViews() {
        // One watcher serves both fields because its check reads both of them.
        TextChangeListener textChangeListener = new TextChangeListener();
        editTextUserName.addTextChangedListener(textChangeListener);
        editTextPassword.addTextChangedListener(textChangeListener);

        setListenerToRootView();

        if(isRtlLayout()){
            editTextPassword.setGravity(Gravity.RIGHT);
        }else{
            editTextPassword.setGravity(Gravity.LEFT);
        }

        // Posting waits until after layout, so getHeight returns the measured height; the timings
        // chain so that the icon moves from 1500 to 2500 ms and the panel fades in from 2500 ms.
        relativeLayoutIconContainer.post(() -> {
            centerItalkImage();
            animationItalkImage();
            fadeInLogInPart();
        });

        linearLayoutVersion.setSoundEffectsEnabled(false);
        // The listener is built with 7 as its click count and opens the settings password prompt
        // when that count is reached.
        linearLayoutVersion.setOnClickListener(new MultiClickListener(7) {
            @Override
            public void onRequiredClicksReached() {
                showPasswordAppSettingsDialog();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clicks can start a sign-in only while resumed; onPause removes the listener again.
        buttonSignIn.setOnClickListener(view -> signIn());
    }

    @Override
    public void onPause() {
        super.onPause();
        buttonSignIn.setOnClickListener(null);
    }

    @Override
    public void onDestroyView() {
        // The root view belongs to the activity and outlives this fragment's views, so without
        // removal the listener would keep calling the push animations after the views are
        // released.
        if (listenedRootView != null && rootViewLayoutListener != null) {
            listenedRootView.getViewTreeObserver().removeOnGlobalLayoutListener(rootViewLayoutListener);
        }
        super.onDestroyView();
    }

    protected void signIn() {
        // Also reached through the timeout retry in handleSignInResult, which can run after the
        // view is destroyed.
        if (editTextUserName == null || editTextPassword == null) {
            return;
        }

        String userName = editTextUserName.getText().toString();
        String password = editTextPassword.getText().toString();

        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            return;
        }

        // Clearing registerHandle opens the attempt. Clearing the keyboard flag means the closing
        // keyboard triggers no push-down, and the next opening counts as a new change.
        registerHandle = false;
        softKeyBoardIsOpened = false;
        if (getActivity() != null) {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
        // The panel stays gone until the error dialog's OK button, or the activity finishes on
        // success.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
        relativeLayoutSignIn.setVisibility(View.GONE);

        signIn(userName, password);
        // Ten-second timeout, reported as a failure with a null reason. If a real result already
        // arrived, registerHandle is true and this call is ignored. A timeout left from an earlier
        // attempt is dropped first.
        timeOutHandler.removeCallbacksAndMessages(null);
        timeOutHandler.postDelayed(() -> handleSignInResult(false, null), 10000);
    }

    /**
     * The generated subclass runs this off the main thread. The attempt ends only through
     * handleSignInResult, with the outcome of the login started here.
     */
    protected void signIn(String userName, String password) {
        settingsManager.setUserNameAndPassword(userName, password);
        loginManager.login();
        // No network is reported as NetworkError, any other failure as a refused pair.
        handleSignInResult(loginManager.getLoginState() == LoginState.LoginSuccess,
                loginManager.getLoginReason() == LoginReason.WaitingForNetwork ? RegisterReason.NetworkError : RegisterReason.None);
    }

    /**
     * Example with three timeouts: the counter goes to 1 and signIn() retries, to 2 and retries,
     * to 3 and the dialog shows and the counter resets to 0. That is 30 seconds in all. Each retry
     * re-reads the fields, reopens the attempt and posts a fresh timeout. A non-null reason resets
     * the counter and picks the network or authentication dialog.
     */
    protected void handleSignInResult(Boolean result, RegisterReason registerReason) {
        if (registerHandle) {
            return;
        } else {
            registerHandle = true;
        }
        if (result) {
            StartActivity_.intent(this).start();
            // Finishing the activity leaves the progress bar showing until the next screen
            // replaces it.
            getActivity().finish();
        } else {
            if (registerReason == null) {
                if (++logInTimeOutCounter < 3) {
                    signIn();
                } else {
                    logInTimeOutCounter = 0;
                    showTimeOutDialogError();
                    // The bar stops spinning but stays visible until OK is pressed.
                    progressBar.setIndeterminate(false);
                }
            } else {
                logInTimeOutCounter = 0;
                progressBar.setIndeterminate(false);
                if (registerReason == RegisterReason.NetworkError) {
                    showNetworkConnectionDialogError();
                } else {
                    showAuthenticationDialogError();
                }
            }
        }
    }

    private void showTimeOutDialogError() {
        String title = getString(R.string.error_time_out_title);
        String desc = getString(R.string.error_time_out_message);
        showErrorDialog(title, desc);
    }

    private void showAuthenticationDialogError() {
        String title = getString(R.string.error_authentication_title);
        String desc = getString(R.string.error_authentication_message);
        showErrorDialog(title, desc);
    }

    private void showNetworkConnectionDialogError() {
        String title = getString(R.string.error_network_connection_title);
        String desc = getString(R.string.error_network_connection_message);
        showErrorDialog(title, desc);
    }

    private void showErrorDialog(String title, String desc) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        // Not cancelable, so only the OK button closes it, and that button is what brings the
        // panel back.
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(desc);
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            dialog.cancel();
            progressBar.setVisibility(View.GONE);
            // Puts the panel back at its resting margin, because pushUpLogInPart may have left it
            // at the raised margin while the keyboard was open.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) relativeLayoutSignIn.getLayoutParams();
            lp.topMargin = signInPartTopMargin;
            relativeLayoutSignIn.setLayoutParams(lp);
            relativeLayoutSignIn.setVisibility(View.VISIBLE);
            // Drops the pair that signIn(String, String) stored through the settings manager.
            settingsManager.clearUserNameAndPassword();
        });

        AlertDialog alert = builder.create();
        // The dialog is created anyway but shown only while the activity exists and is not
        // finishing; otherwise the panel stays hidden.
        if (getActivity() != null && !getActivity().isFinishing()) {
            alert.show();
            // AlertDialog creates its buttons when shown, so the color can only be set after show.
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ThemeColorsHelper.getPrimaryColor(getContext()));
        }
    }

    private void animationItalkImage() {
        int startTopMargin = boardingItalkTopMargin;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) relativeLayoutIconContainer.getLayoutParams();
        // Moves the icon from its centered margin to boardingItalkTopMargin: with a centered
        // margin of 760 and a target of 200 the delta is -560 px. The fill keeps it there on
        // screen while the layout margin stays at 760.
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, startTopMargin - lp.topMargin);
        anim.setDuration(1000);
        anim.setFillAfter(true);
        anim.setStartOffset(1500);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Both fields stay disabled while the icon moves, so typing cannot trigger the
                // keyboard push during the intro.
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
        relativeLayoutIconContainer.startAnimation(anim);
    }

    private void fadeInLogInPart() {
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
        fadeInAnimation.setDuration(1000);
        // 2500 ms equals the icon's offset of 1500 plus its duration of 1000, so the panel appears
        // as the icon stops.
        fadeInAnimation.setStartOffset(2500);
        relativeLayoutSignIn.startAnimation(fadeInAnimation);
    }

    /**
     * Reverses pushUpLogInPart and assumes the panel sits at the raised margin that method leaves.
     * Example: resting 600 and raised 200 give a translation of +400, after which the margin is
     * set to 600.
     */
    private void pushDownLogInPart() {
        // The panel is gone during a sign-in, so keyboard changes then move nothing.
        if (relativeLayoutSignIn.getVisibility() != View.VISIBLE) {
            return;
        }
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

        if (getActivity() != null) {
            // Focus is captured before the animation and requested again once the new margin is
            // applied.
            View focusElement = getActivity().getCurrentFocus();
            float startTopMargin = signInPartTopMargin - (boardingItalkTopMargin + imageViewSmartResponderTopMargin);
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, startTopMargin);
            anim.setDuration(250);
            anim.setFillAfter(true);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The real margin replaces the kept translation; fill is disabled and the
                    // animation cleared so the view is not offset twice.
                    anim.setFillEnabled(false);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) relativeLayoutSignIn.getLayoutParams();
                    lp.topMargin = signInPartTopMargin;
                    relativeLayoutSignIn.setLayoutParams(lp);
                    relativeLayoutSignIn.clearAnimation();

                    if (focusElement != null) {
                        focusElement.requestFocus();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            relativeLayoutSignIn.startAnimation(anim);
        }
    }

    private boolean isRtlLayout() {
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Moves the panel up to boardingItalkTopMargin plus imageViewSmartResponderTopMargin. Example:
     * current margin 600, target 200, so it translates by -400 and then takes margin 200.
     */
    private void pushUpLogInPart() {
        if (relativeLayoutSignIn.getVisibility() != View.VISIBLE) {
            return;
        }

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
        View focusElement = getActivity().getCurrentFocus();
        final int startTopMargin = boardingItalkTopMargin + imageViewSmartResponderTopMargin;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) relativeLayoutSignIn.getLayoutParams();
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0, startTopMargin - lp.topMargin);
        anim.setDuration(250);
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                anim.setFillEnabled(false);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) relativeLayoutSignIn.getLayoutParams();
                // startTopMargin is final so the listener can apply the same target that the
                // translation was computed from.
                lp.topMargin = startTopMargin;
                relativeLayoutSignIn.setLayoutParams(lp);
                relativeLayoutSignIn.clearAnimation();

                if (focusElement != null) {
                    focusElement.requestFocus();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        relativeLayoutSignIn.startAnimation(anim);
    }

    private void centerItalkImage() {
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) relativeLayoutIconContainer.getLayoutParams();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        int screenHeight = screenSize.y;
        // Uses the full display height, not the parent's: a 1920 px screen and a 400 px container
        // give a margin of 960 - 200 = 760.
        int topMarginSum = screenHeight / 2 - relativeLayoutIconContainer.getHeight() / 2;
        lp.topMargin = topMarginSum;
        relativeLayoutIconContainer.setLayoutParams(lp);
    }

    private void setButtonSignInEnabled(Boolean enabled) {
        buttonSignIn.setEnabled(enabled);
        if (enabled) {
            buttonSignIn.setTextColor(ContextCompat.getColor(getContext(), R.color.wb_bg_dark));
        } else {
            // The disabled state uses the same color passed with an alpha of 0.5f.
            buttonSignIn.setTextColor(ColorTransparentHelper.getColorWithAlpha(ContextCompat.getColor(getContext(), R.color.wb_bg_dark), 0.5f));
        }
    }

    private class TextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The fields are null once the subclass has cleared them on view destruction.
            if (editTextUserName == null || editTextPassword == null) {
                return;
            }
            // The button is enabled only when both fields hold text.
            if (!(TextUtils.isEmpty(editTextUserName.getText().toString())) && !TextUtils.isEmpty(editTextPassword.getText().toString())) {
                setButtonSignInEnabled(true);
            } else {
                setButtonSignInEnabled(false);
            }
        }
    }

    private void showPasswordAppSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);
        // The prompt is inflated from dialog_show_settings; its TextViewPassword field is read on
        // OK.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_show_settings, null);
        builder.setView(view);
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            dialog.cancel();
        });
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            String password = ((EditText) view.findViewById(R.id.TextViewPassword)).getText().toString();
            // Empty input opens nothing.
            if (TextUtils.isEmpty(password)) {
                return;
            }
            // The entry is compared with two string resources; the first match picks the screen,
            // and no match only closes the prompt.
            String appSettingsPassword = getString(R.string.settings_password);
            String technicianSettingsPassword = getString(R.string.technician_settings_password);
            if (password.equals(appSettingsPassword)) {
                SettingsActivity_.intent(this).start();
            } else if (password.equals(technicianSettingsPassword)) {
                TechnicianSettingsActivity_.intent(this).start();
            }
            dialog.cancel();
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // Touches outside do not close the prompt; its Cancel and OK buttons do.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.wb_bg_dark));

        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.wb_bg_dark));
    }

    public void setListenerToRootView() {
        // The window's content view, which stays attached for the whole activity.
        final View activityRootView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        rootViewLayoutListener = () -> {
            Rect r = new Rect();
            activityRootView.getWindowVisibleDisplayFrame(r);
            // The distance from the bottom of the visible frame to the root's bottom. Example:
            // root 2000 px and r.bottom 1200 give 800, above 15% (300 px), so the keyboard counts
            // as open.
            int heightDiff = activityRootView.getRootView().getHeight() - r.bottom;
            if (heightDiff > activityRootView.getRootView().getHeight() * 0.15) { // if more than 15% of the screen, its probably a keyboard...
                // Layout callbacks fire often, so the flag keeps it to one push per open or close.
                if (softKeyBoardIsOpened) {
                    return;
                }
                softKeyBoardIsOpened = true;
                pushUpLogInPart();
            } else {
                if (!softKeyBoardIsOpened) {
                    return;
                }
                softKeyBoardIsOpened = false;
                pushDownLogInPart();
            }
        };
        listenedRootView = activityRootView;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(rootViewLayoutListener);
    }
}
