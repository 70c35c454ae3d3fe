/*
 * Draws the round center of the push-to-talk control and gives it the look of the current
 * PttState. The state is exposed as a custom drawable state in onCreateDrawableState. A single
 * ColorStateList, built from the matching states and pttColors arrays, tints the circle
 * background, the locked text and, in ptv or full-screen mode, the icon. setIcon chooses
 * visibility, icon and circle style from the state, ptv mode and full-screen mode, and setPttState
 * also runs the ripple while the state is Active or Locked.
 */
package com.vellerex.italk.gui.views.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.widget.ImageViewCompat;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.helpers.ThemeColorsHelper;
import com.pelberen.sdk.models.PttState;

public class PttCenterButton extends RelativeLayout {
    private ImageView imageViewCenterPttIcon, imageViewLockPttIcon;
    private TextView textViewLocked;
    private View rootView, viewCircle;
    /**
     * Each array holds one custom attribute; it is merged into the drawable state and also used as
     * a row of states.
     */
    protected static int[] ACTIVE = {R.attr.ptt_state_active};
    protected static int[] NONE = {R.attr.ptt_state_none};
    protected static int[] PENDING = {R.attr.ptt_state_pending};
    protected static int[] BUSY = {R.attr.ptt_state_busy};
    protected static int[] ERROR = {R.attr.ptt_state_error};
    protected static int[] LOCKED = {R.attr.ptt_state_locked};
    protected static int[] DISABLE = {R.attr.ptt_state_disable};
    private PttState pttState = PttState.None;
    private boolean ptvMode, isInFullScreenMode;
    private RippleAnimation rippleAnimation;
    /**
     * Row i pairs with pttColors[i]; a ColorStateList uses the first row whose attributes are all
     * present, and the empty last row matches any state, so it serves as the default.
     */
    int[][] states = new int[][]{
            ACTIVE,
            NONE,
            PENDING,
            BUSY,
            ERROR,
            LOCKED,
            DISABLE,
            new int[]{}
    };
    /**
     * Field initializers run after the super constructor, so getContext is available here, and
     * colorStateList exists before init uses it.
     */
    int[] pttColors = new int[]{
            ContextCompat.getColor(getContext(), R.color.ptt_active),
            ThemeColorsHelper.getPrimaryColor(getContext()),
            ContextCompat.getColor(getContext(), R.color.interrupted_orange),
            ContextCompat.getColor(getContext(), R.color.presence_busy),
            ContextCompat.getColor(getContext(), R.color.design_default_color_error),
            ContextCompat.getColor(getContext(), R.color.ptt_active),
            ContextCompat.getColor(getContext(), R.color.wb_bg_menu_item),
            ThemeColorsHelper.getPrimaryColor(getContext())
    };

    ColorStateList colorStateList = new ColorStateList(states, pttColors);

    public PttCenterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        setIcon();
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.ptt_center_button, this);
        imageViewCenterPttIcon = rootView.findViewById(R.id.imageViewCenterPttIcon);
        textViewLocked = rootView.findViewById(R.id.textViewLocked);
        imageViewLockPttIcon = rootView.findViewById(R.id.imageViewLockPttIcon);
        viewCircle = rootView.findViewById(R.id.viewCircle);
        rippleAnimation = rootView.findViewById(R.id.rippleAnimation);
        // Tinting a View property means the tint survives the later setBackgroundResource calls in
        // setIcon.
        ViewCompat.setBackgroundTintList(viewCircle, colorStateList);
    }

    private void setIcon() {
        // Returns if any view is missing from the inflated layout.
        if (imageViewCenterPttIcon == null || textViewLocked == null || imageViewLockPttIcon == null || viewCircle == null) {
            return;
        }

        // The lock icon and label appear only for Locked in plain mode; in ptv or full-screen mode
        // a locked state shows only the locked variant of the center icon.
        boolean shouldShowLockIcon = pttState == PttState.Locked && !ptvMode && !isInFullScreenMode;
        textViewLocked.setVisibility(shouldShowLockIcon ? VISIBLE : GONE);
        imageViewLockPttIcon.setVisibility(shouldShowLockIcon ? VISIBLE : GONE);
        imageViewCenterPttIcon.setVisibility(!shouldShowLockIcon ? VISIBLE : GONE);

        if (ptvMode) {
            imageViewCenterPttIcon.setImageResource(pttState == PttState.Locked ? R.drawable.ptv_locked : R.drawable.ptv_button);
        } else {
            imageViewCenterPttIcon.setImageResource(pttState == PttState.Locked ? R.drawable.ptt_locked : R.drawable.ptt_button);
        }

        // In ptv or full-screen mode the circle is a translucent border and the icon is tinted by
        // state; otherwise the circle is the dark circle, tinted by state, and the icon untinted.
        viewCircle.setAlpha(ptvMode || isInFullScreenMode ? 0.7f : 1);
        rippleAnimation.setRippleAnimationBorderMode(ptvMode || isInFullScreenMode);
        viewCircle.setBackgroundResource(ptvMode || isInFullScreenMode ? R.drawable.border_circle : R.drawable.dark_circle);
        ImageViewCompat.setImageTintList(imageViewCenterPttIcon, ptvMode || isInFullScreenMode ? colorStateList : null);
        // The locked label uses a fixed colour; in other cases its colour follows the state list.
        if (shouldShowLockIcon) {
            textViewLocked.setTextColor(getResources().getColor(R.color.static_white));
        } else {
            textViewLocked.setTextColor(colorStateList);
        }
    }

    public void setPttState(PttState newValue) {
        pttState = newValue;
        setIcon();
        // refreshDrawableState sits inside this check, so the recolor for a new state happens only
        // when rippleAnimation was found.
        if (rippleAnimation != null) {
            if (newValue == PttState.Active || newValue == PttState.Locked) {
                rippleAnimation.setVisibility(VISIBLE);
                rippleAnimation.startRippleAnimation();

            } else {
                rippleAnimation.setVisibility(INVISIBLE);
                rippleAnimation.stopRippleAnimation();


            }
            refreshDrawableState();
        }
    }

    public void setPtvMode(boolean ptvMode) {
        if (this.ptvMode == ptvMode) {
            return;
        }
        this.ptvMode = ptvMode;
        setIcon();
        // The tint targets switch with ptv mode, so the drawable state is refreshed to recolor
        // them.
        refreshDrawableState();
    }

    public void setInFullScreenMode(boolean isInFullScreenMode) {
        // Unlike setPtvMode, this runs setIcon even when the value is unchanged and does not
        // refresh the drawable state.
        this.isInFullScreenMode = isInFullScreenMode;
        setIcon();
    }


    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved for the single PTT attribute merged below.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (pttState == null) {
            mergeDrawableStates(drawableState, NONE);
            return drawableState;
        }
        switch (pttState) {
            case None:
                mergeDrawableStates(drawableState, NONE);
                break;
            case Pending:
                mergeDrawableStates(drawableState, PENDING);
                break;
            case Busy:
                mergeDrawableStates(drawableState, BUSY);
                break;
            case Active:
                mergeDrawableStates(drawableState, ACTIVE);
                break;
            case Error:
                mergeDrawableStates(drawableState, ERROR);
                break;
            case Locked:
                mergeDrawableStates(drawableState, LOCKED);
                break;
            case Disable:
                mergeDrawableStates(drawableState, DISABLE);
                break;
            // States without a case, such as Interrupted, get the base state with no PTT
            // attribute, so the empty default row of the colour list applies.
            default:
                return super.onCreateDrawableState(extraSpace);
        }
        return drawableState;
    }
}
