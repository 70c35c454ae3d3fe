/*
 * Push-to-talk control that wraps a PttCenterButton the user holds, plus a swipe text and two
 * arrows that fade in to invite an upward drag that locks the talk. The touch listener turns down,
 * up, cancel and move events into listener calls and drag translation. setPttState, called from
 * outside, drives the state: entering Active starts a 1.5 s countdown, after which the hint
 * appears and dragging is allowed. Dragging the center container past lockedOffset locks the talk,
 * and the next press while locked releases and unlocks it. Error falls back to None after two
 * seconds, and Interrupted or Busy force a release. Each state is passed on to the center button.
 */
package com.vellerex.italk.gui.views.widgets;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.vellerex.italk.R;
import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.models.PttState;

public class PttButton extends RelativeLayout {

    private static final String TAG = "PttButton";
    private PttState pttState = PttState.None;
    private TextView textViewSwipe;
    private View imageViewFirstArrow, imageViewSecondArrow, rootView;
    private float lastY = 0;
    private boolean enableToLock;
    private PttCenterButton pttCenterButton;
    private Animation fadeInAnimation;
    private float lockedOffset;
    private PttButtonListener pttButtonListener;
    private boolean ptvMode = false;
    private boolean isPressed = false;
    private boolean isDisabled;
    private boolean allowUserToLockThePtt = true;
    private boolean isInFullScreenMode;
    /**
     * Read when pttLockTimer is built; field initializers run in order, so this value is already
     * set there, but a later change would not affect the timer.
     */
    private long pttEnabledLockedTime = 1500;
    private boolean showLockPart = true;
    private ConstraintLayout pttCenterButtonContainer;

    public PttButton(Context context) {
        super(context);
        init(context);
    }

    public PttButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PttButton);
        // Index 0 is the first attribute in the PttButton styleable; without it the lock part is
        // shown.
        showLockPart = a.getBoolean(0, true);
        a.recycle();
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new listener is installed on each attach because detach clears it; init also installs
        // one, so touches work before the first attach.
        pttCenterButton.setOnTouchListener(new pttButtonTouchListener());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pttCenterButton.setOnTouchListener(null);
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.button_ptt, this);
        textViewSwipe = rootView.findViewById(R.id.textViewSwipe);
        imageViewFirstArrow = rootView.findViewById(R.id.imageViewFirstArrow);
        imageViewSecondArrow = rootView.findViewById(R.id.imageViewSecondArrow);

        pttCenterButton = rootView.findViewById(R.id.pttCenterButtonContainer);
        pttCenterButtonContainer = rootView.findViewById(R.id.PttButtonContainer);
        // Runs with the default false, so the center button starts enabled and showing the current
        // None state.
        setDisabledMode(isDisabled);
        pttCenterButton.setOnTouchListener(new pttButtonTouchListener());

        // One Animation instance is shared by the swipe text and both arrows; the listener set by
        // the last fadeInView call is the one it carries.
        fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
        fadeInAnimation.setStartOffset(0);
        fadeInAnimation.setDuration(200);
        visibilityLockPart();
    }

    class pttButtonTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false leaves the event unhandled while disabled.
            if (isDisabled) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A press on a locked button ends the talk and returns to None; isPressed stays
                // false, so the following ACTION_UP does not release a second time.
                if (pttState == PttState.Locked) {
                    onPttReleased();
                    unLock();
                } else {
                    isPressed = true;
                    if (pttButtonListener != null) {
                        pttButtonListener.pttButtonPressedDown();
                    }
                    // Raw screen coordinates stay the same while the container moves, so the drag
                    // deltas do not depend on its own translation.
                    lastY = event.getRawY();
                    // For a container at y 300 and swipe text 40 px tall, the result is -(300 -
                    // 20) = -280; a translation below -280 locks.
                    lockedOffset = -(pttCenterButtonContainer.getY() - (textViewSwipe.getHeight() / 2));
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // The container springs back to its resting place on every up or cancel, including
                // right after locking.
                ObjectAnimator animator = ObjectAnimator.ofFloat(pttCenterButtonContainer, "translationY", 0);
                animator.start();
                // While locked, lifting the finger keeps the talk going; only a later press ends
                // it.
                if (pttState != PttState.Locked) {
                    disableToLockedPtt();
                    if (isPressed) {
                        onPttReleased();
                    }
                }
            } else if (allowUserToLockThePtt && event.getAction() == MotionEvent.ACTION_MOVE) {
                // Moves are consumed but ignored until the hint's fade-in has finished and set
                // enableToLock.
                if (enableToLock == false) {
                    return true;
                }
                // lastY minus the current Y is positive when the finger moves up, which
                // verticalDrag turns into a more negative translation.
                verticalDrag(lastY - event.getRawY());
                lastY = event.getRawY();
            }
            onTouchEvent(event);
            return true;
        }
    }

    private void onPttReleased() {
        setKeepScreenOn(false);
        isPressed = false;
        if (pttButtonListener != null)
            pttButtonListener.pttButtonPressedUp();
    }

    public interface PttButtonListener {
        void pttButtonPressedDown();

        void pttButtonPressedUp();

        void pttButtonLocked();

        void pttButtonUnlocked();

        void pttButtonEnableLock();

        void togglePtvTimer(boolean shouldDisplay);
    }

    /**
     * The tick interval is longer than the whole countdown, so only onFinish does any work. It
     * checks the state again because the state may have changed during the 1.5 s.
     */
    CountDownTimer pttLockTimer = new CountDownTimer(pttEnabledLockedTime, 1000) {
        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            if (pttState == PttState.Active && !isDisabled) {
                enableToLockedPtt();
            } else {
                cancel();
            }
        }
    };

    /**
     * The listener is called without a null check, so it must be set before any Active state
     * reaches the countdown.
     */
    private void enableToLockedPtt() {
        pttButtonListener.pttButtonEnableLock();
        fadeInView(textViewSwipe, null);
        fadeInView(imageViewFirstArrow, null);
        fadeInView(imageViewSecondArrow, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Dragging is allowed only once the last fade has ended, so the hint is fully
                // shown first.
                enableToLock = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Cancels any pending countdown, hides the hint at once without animation and stops dragging.
     */
    private void disableToLockedPtt() {
        pttLockTimer.cancel();
        textViewSwipe.setAlpha(0);
        imageViewFirstArrow.setAlpha(0);
        imageViewSecondArrow.setAlpha(0);
        enableToLock = false;
    }

    private void fadeInView(View view, Animation.AnimationListener animationListener) {
        if (view == null || fadeInAnimation == null)
            return;
        // Stops any fade still running so the shared animation restarts from the beginning.
        view.clearAnimation();
        // The animation's alpha is combined with the view's own alpha, which disableToLockedPtt
        // sets to 0, so it must be restored or the fade would stay invisible.
        view.setAlpha(1f);
        fadeInAnimation.setAnimationListener(animationListener);
        view.startAnimation(fadeInAnimation);
    }

    private void verticalDrag(float dy) {
        // With a translation of -100 and dy 30 the result is -130; with lockedOffset -280 the
        // container just moves there, while a result of -290 locks it without moving it.
        float gesturePTT = pttCenterButtonContainer.getTranslationY() - dy;
        //Prevent dragging below the resting position.
        if (gesturePTT > 0) return;

        if (gesturePTT < lockedOffset && pttState != PttState.Locked) {
            // locked() calls disableToLockedPtt, which clears enableToLock, so later moves in the
            // same gesture return before reaching here.
            locked();
        } else {
            pttCenterButtonContainer.setTranslationY(gesturePTT);
        }
    }

    private void locked() {
        // The screen is kept on while locked; onPttReleased and unLock turn it off again.
        setKeepScreenOn(true);
        disableToLockedPtt();
        setPttStateValue(PttState.Locked);
        // Called without a null check, unlike unLock.
        pttButtonListener.pttButtonLocked();
    }

    private void unLock() {
        setKeepScreenOn(false);
        setPttStateValue(PttState.None);
        if (pttButtonListener != null) {
            pttButtonListener.pttButtonUnlocked();
        }
    }

    public void setPttButtonListener(PttButtonListener pttButtonListener) {
        this.pttButtonListener = pttButtonListener;
    }

    /**
     * The no-argument Handler posts to the looper of the thread that creates the view.
     */
    private Handler cancelErrorStateHandler = new Handler();
    /**
     * Resets the state only if it is still Error when it runs, so a newer state is not
     * overwritten.
     */
    private Runnable cancelErrorStateRunnable = () -> {
        if (pttState == PttState.Error) {
            setPttState(PttState.None);
        }
    };

    public void setPttState(PttState newValue) {
        Logger.debug(TAG, "setPttState to:" + newValue.name());
        if (pttCenterButton == null) {
            return;
        }
        setPttStateValue(newValue);
        // Removing the pending revert restarts the window: Error at 0 s and again at 1.5 s reverts
        // at 3.5 s instead of 2 s.
        cancelErrorStateHandler.removeCallbacks(cancelErrorStateRunnable);
        if (pttState == PttState.Active && allowUserToLockThePtt) {
            pttLockTimer.start();
        }
        if (pttState == PttState.None)
            disableToLockedPtt();
        if (pttState == PttState.Error) {
            cancelErrorStateHandler.postDelayed(cancelErrorStateRunnable, 2 * 1000);
        }
        // Forces a release and then a drop to None through unLock, so pttState is None afterwards,
        // not the state passed in.
        if (pttState == PttState.Interrupted || pttState == PttState.Busy) {
            onPttReleased();
            unLock();
        }
        boolean shouldDisplay = newValue == PttState.Active;
        // In ptv mode the timer is shown only for Active and hidden for every other state except
        // Pending, which leaves it unchanged.
        if (pttButtonListener != null && ptvMode && pttState != PttState.Pending) {
            pttButtonListener.togglePtvTimer(shouldDisplay);
        }
    }

    /**
     * Only stores the state and updates the center button, without the timers or listener calls
     * that setPttState adds.
     */
    private void setPttStateValue(PttState newValue) {
        pttState = newValue;
        pttCenterButton.setPttState(pttState);
    }

    private void visibilityLockPart() {
        // With the lock part hidden, locking is turned off and the center container takes 80% of
        // the constrained height.
        if (!showLockPart) {
            setAllowUserToLockThePtt(false);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) pttCenterButtonContainer.getLayoutParams();
            params.matchConstraintPercentHeight = 0.8f;
            pttCenterButtonContainer.setLayoutParams(params);
        }
    }

    public void setDisabledMode(boolean isDisabled) {
        this.isDisabled = isDisabled;
        setEnabled(!isDisabled);
        if (pttCenterButton != null) {
            pttCenterButton.setEnabled(!isDisabled);
            // The center button shows Disable while pttState itself is kept, so enabling again
            // restores the earlier look.
            if (this.isDisabled) {
                pttCenterButton.setPttState(PttState.Disable);
            } else {
                pttCenterButton.setPttState(pttState);
            }
        }
    }

    public void setPtvMode(boolean ptvMode) {
        // Repeating the same value is ignored, so the center button is not redrawn.
        if (this.ptvMode == ptvMode) {
            return;
        }
        this.ptvMode = ptvMode;
        pttCenterButton.setPtvMode(ptvMode);
    }

    public void setIsFullScreen(boolean isFullScreen) {
        if (isInFullScreenMode == isFullScreen) {
            return;
        }
        this.isInFullScreenMode = isFullScreen;
        if (pttCenterButton != null) {
            pttCenterButton.setInFullScreenMode(isFullScreen);
        }
    }

    public boolean isDisabled() {
        return isDisabled;
    }

    public void setAllowUserToLockThePtt(boolean allowUserToLockThePtt) {
        this.allowUserToLockThePtt = allowUserToLockThePtt;
        // Turning locking off ends a locked talk, or hides a hint that is already showing.
        if (!allowUserToLockThePtt) {
            if (pttState == PttState.Locked) {
                onPttReleased();
                unLock();
            } else if (enableToLock) {
                disableToLockedPtt();
            }
        }
    }

    public PttState getPttState() {
        return pttState;
    }

    public boolean getPtvMode() {
        return ptvMode;
    }

    public boolean getIsPressed() {
        return isPressed;
    }

    public boolean isInFullScreenMode() {
        return isInFullScreenMode;
    }

    public void reset() {
        // Goes through setPttStateValue, so no listener is told and no timer starts while the
        // control returns to idle, windowed, non-ptv mode.
        setPttStateValue(PttState.None);
        isInFullScreenMode = false;
        pttCenterButton.setInFullScreenMode(isInFullScreenMode);
        isPressed = false;
        ptvMode = false;
        pttCenterButton.setPtvMode(ptvMode);
    }

}
