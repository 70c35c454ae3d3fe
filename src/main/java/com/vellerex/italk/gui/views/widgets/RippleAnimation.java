/*
 * Draws a set of concentric circles that repeatedly grow and fade out, each ripple starting a
 * little later than the one before. Styling attributes are read once at construction, and the
 * child views and animators are built lazily on the first start. After that, start and stop only
 * run or end one shared AnimatorSet. Changing the border mode throws the old views away and builds
 * new ones but does not restart them.
 */
package com.vellerex.italk.gui.views.widgets;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.helpers.ThemeColorsHelper;

import java.util.ArrayList;

public class RippleAnimation extends RelativeLayout {

    private static final int DEFAULT_DURATION_TIME = 3000;
    private static final int DEFAULT_RIPPLE_COUNT = 6;
    private static final float DEFAULT_SCALE = 6.0f;
    /**
     * Both scale factors are multiples of the ripple view's own size, so with these defaults a
     * ripple grows from 85% of the panel to six times it.
     */
    private static final float DEFAULT_START_RADIOS_ANIMATION = 0.85f;
    private static final int DEFAULT_FILL_TYPE = 0;

    /**
     * Used only when no attribute set is given; with attributes, the styled color wins and falls
     * back to the theme primary color.
     */
    private int rippleColor = getResources().getColor(R.color.wb_primary);
    private int rippleDurationTime = DEFAULT_DURATION_TIME;
    private int rippleAmount = DEFAULT_RIPPLE_COUNT;
    private float rippleScale = DEFAULT_SCALE;
    private float startRadiosAnimation = DEFAULT_START_RADIOS_ANIMATION;
    /**
     * 0 draws filled circles and any other value draws outlines; both the attribute and
     * setRippleAnimationBorderMode write it.
     */
    private int rippleType;
    /**
     * Gap in milliseconds between the start of one ripple and the next, derived in
     * createRippleAnimation.
     */
    private int rippleDelay;
    private Paint paint;
    private RelativeLayout.LayoutParams rippleParams;
    private AnimatorSet animatorSet;
    private ArrayList<Animator> animatorList;
    private boolean animationRunning = false;
    private ArrayList<RippleView> rippleViewList = new ArrayList<>();
    /**
     * Tells startRippleAnimation whether the ripple views and animator set still have to be built.
     */
    private boolean animationCreated = false;


    //region ripple view
    ////////////////////////////////////////////////////////////////
    // the animation view class
    ////////////////////////////////////////////////////////////////
    private class RippleView extends View {

        public RippleView(Context context) {
            super(context);
            // Ripples stay hidden until startRippleAnimation makes them visible, so a freshly
            // built set shows nothing.
            setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The circle fits the square on the shorter side, anchored at the top-left. A 200x100
            // view gives size 50 and a radius-50 circle centred at (50,50).
            int size = Math.min(getWidth(), getHeight()) / 2;
            canvas.drawCircle(size, size, size, paint);
        }
    }
    ////////////////////////////////////////////////////////////////
    //endregion


    public RippleAnimation(Context context) {
        super(context);
    }

    public RippleAnimation(Context context, AttributeSet attrs){
        super(context, attrs);

        // init the attributes
        init(context, attrs);
    }

    public RippleAnimation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // init the attributes
        init(context, attrs);
    }

    ////////////////////////////////////////////////////////////////
    // initialize
    ////////////////////////////////////////////////////////////////
    private void init(Context context, AttributeSet attributeSet) {

        // In the layout editor the attributes are skipped and the field defaults remain.
        if(isInEditMode()) return;

        if(attributeSet != null) {
            // Attributes are read by index within the styleable array: 0 color, 1 duration, 2
            // count, 3 scale, 4 start scale and 5 fill type.
            TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.RippleAnimation);
            rippleColor = a.getColor(0, ThemeColorsHelper.getPrimaryColor(context));
            rippleDurationTime = a.getInt(1, DEFAULT_DURATION_TIME);
            rippleAmount = a.getInt(2, DEFAULT_RIPPLE_COUNT);
            rippleScale = a.getFloat(3, DEFAULT_SCALE);
            rippleType = a.getInt(5, DEFAULT_FILL_TYPE);
            startRadiosAnimation = a.getFloat(4, DEFAULT_START_RADIOS_ANIMATION);
            a.recycle();
        }
    }

    /**
     * Rebuilds everything from the current fields: paint, one RippleView per ripple, and three
     * animators per view for X scale, Y scale and alpha, all collected into one AnimatorSet.
     */
    private void createRippleAnimation() {

        // release the previous one
        removeAllViews();
        // The list is cleared along with the child views so that startRippleAnimation only shows
        // the views that belong to the new set.
        rippleViewList.clear();

        // With the defaults, 3000 / 6 gives 500 ms, so ripples start at 0, 500, 1000, 1500, 2000
        // and 2500 ms and evenly fill one period.
        rippleDelay = rippleDurationTime / rippleAmount;
        paint = new Paint();
        paint.setAntiAlias(true);

        if(rippleType == 0) {
            paint.setStyle(Paint.Style.FILL);
        } else {
            paint.setStyle(Paint.Style.STROKE);
        }

        paint.setColor(rippleColor);

        // Each ripple fills the panel and is centred, so scaling about the default centre pivot
        // makes it spread outward from the middle.
        rippleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rippleParams.addRule(CENTER_IN_PARENT, TRUE);

        animatorSet = new AnimatorSet();
        // The duration set here applies to every child animator, so each ripple lasts the full
        // duration and only the start delays differ.
        animatorSet.setDuration(rippleDurationTime);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorList = new ArrayList<>();

        for (int i = 0; i < rippleAmount; i++) {
            RippleView rippleView = new RippleView(getContext());
            // Setting the start scale up front means a ripple that is still waiting out its delay
            // already has the size its animation starts from.
            rippleView.setScaleX(startRadiosAnimation);
            rippleView.setScaleY(startRadiosAnimation);
            this.addView(rippleView, rippleParams);
            rippleViewList.add(rippleView);

            final ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleX", startRadiosAnimation, rippleScale);
            // Each ripple restarts from small and opaque after every cycle instead of reversing.
            scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleXAnimator.setRepeatMode(ObjectAnimator.RESTART);
            // Ripple i waits i * rippleDelay before its first cycle, which staggers the rings.
            scaleXAnimator.setStartDelay(i * rippleDelay);
            animatorList.add(scaleXAnimator);

            final ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(rippleView, "ScaleY", startRadiosAnimation, rippleScale);
            scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            scaleYAnimator.setRepeatMode(ObjectAnimator.RESTART);
            scaleYAnimator.setStartDelay(i * rippleDelay);
            animatorList.add(scaleYAnimator);

            // Fading from opaque to transparent while growing makes each ring vanish as it reaches
            // full size.
            final ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rippleView, "Alpha", 1.0f, 0f);
            alphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            alphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
            alphaAnimator.setStartDelay(i * rippleDelay);
            animatorList.add(alphaAnimator);
        }

        // The animators start together, and the stagger comes only from the per-animator start
        // delays set above.
        animatorSet.playTogether(animatorList);
        animationCreated = true;
    }

    ////////////////////////////////////////////////////////////////
    // start the ripple animation
    ////////////////////////////////////////////////////////////////
    public void startRippleAnimation() {

        // The views and animators are built on the first start only, using whatever attributes
        // were read at construction.
        if(!animationCreated) {
            createRippleAnimation();
        }

        // This guard keeps a second call from restarting the set while it is already running.
        if(!isRippleAnimationRunning()) {

            //show ripple views
            for (RippleView rippleView : rippleViewList){
                rippleView.setVisibility(View.VISIBLE);
            }

            // The flag is set by hand rather than asked of the animator, so
            // isRippleAnimationRunning reflects only these start and stop calls.
            animatorSet.start();
            animationRunning = true;
        }
    }

    ////////////////////////////////////////////////////////////////
    // stop the ripple animation
    ////////////////////////////////////////////////////////////////
    public void stopRippleAnimation() {

        // If start was never called there is no animator set to end.
        if(!animationCreated) {
            return;
        }

        if(isRippleAnimationRunning()) {
            // Ending the set stops the ripples, but the ripple views stay in the layout.
            animatorSet.end();
            animationRunning = false;
        }
    }

    ////////////////////////////////////////////////////////////////
    // is ripple animation currently running
    ////////////////////////////////////////////////////////////////
    public boolean isRippleAnimationRunning() {
        return animationRunning;
    }

    ////////////////////////////////////////////////////////////////
    // re-build the ripple animation
    ////////////////////////////////////////////////////////////////
    public void setRippleAnimationBorderMode(boolean border){

        //no need redrow
        if (rippleType == (border ? 1 : 0))
            return;

        // true maps to 1 (outline) and false maps to 0 (fill); the early return above skips the
        // rebuild when the mode is unchanged.
        rippleType = border ? 1 : 0;

        //re-build the ripple animation
        stopRippleAnimation();
        // The rebuilt ripples are invisible and the running flag is false, so the caller must call
        // startRippleAnimation again for them to show.
        createRippleAnimation();
    }
}
