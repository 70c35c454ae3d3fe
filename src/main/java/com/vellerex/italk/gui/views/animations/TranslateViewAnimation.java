package com.vellerex.italk.gui.views.animations;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * animation that moves a view by changing its bottom margin,
 * while scaling its size.
 */
public class TranslateViewAnimation extends Animation {


    /**
     * the view to translate
     */
    private View targetView;

    /**
     * call back for the animation
     */
    private AnimationListener animationListener;

    private int targetBottomMargin;
    private int startBottomMargin;
    private int deltaBottomMargin;

    private int targetSize;
    private int startSize;
    private int deltaSize;


    /**
     * create the animation
     * @param targetView   - the view to translate
     * @param targetBottomMargin - the bottom margin at the end of the animation
     * @param targetSize - the width and height at the end of the animation
     * @param startOffset - the delay before the animation starts
     * @param duration - the time of the animation
     * @param animationListener - call backs
     */
    public TranslateViewAnimation(View targetView, int targetBottomMargin, int targetSize,
                                  long startOffset, long duration, AnimationListener animationListener) {
        this.targetView = targetView;
        this.animationListener = animationListener;
        this.targetBottomMargin = targetBottomMargin;
        // The layout params must be MarginLayoutParams, or this cast throws ClassCastException;
        // the same cast runs every frame.
        startBottomMargin = ((ViewGroup.MarginLayoutParams)targetView.getLayoutParams()).bottomMargin;
        deltaBottomMargin = targetBottomMargin - startBottomMargin;

        this.targetSize = targetSize;
        // Only the measured width is read, yet width and height both animate from it, so a
        // non-square view takes its width as height from the first frame.
        startSize = targetView.getMeasuredWidth();
        deltaSize = targetSize - startSize;

        // Unlike ScaleViewAnimation, the start offset and duration come from the caller.
        setInterpolator(new AccelerateInterpolator(1.2F));
        setStartOffset(startOffset);
        setDuration(duration);
        // This listener wraps the caller's one and applies the exact final margin and size;
        // replacing it with setAnimationListener would lose them.
        setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (TranslateViewAnimation.this.animationListener != null){
                    TranslateViewAnimation.this.animationListener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((ViewGroup.MarginLayoutParams) TranslateViewAnimation.this.targetView.getLayoutParams()).bottomMargin = TranslateViewAnimation.this.targetBottomMargin;
                TranslateViewAnimation.this.targetView.getLayoutParams().width = TranslateViewAnimation.this.targetSize;
                TranslateViewAnimation.this.targetView.getLayoutParams().height = TranslateViewAnimation.this.targetSize;
                TranslateViewAnimation.this.targetView.requestLayout();


                if (TranslateViewAnimation.this.animationListener != null) {
                    TranslateViewAnimation.this.animationListener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (TranslateViewAnimation.this.animationListener != null) {
                    TranslateViewAnimation.this.animationListener.onAnimationRepeat(animation);
                }
            }
        });
    }


    /**
     * animation implementation.
     *
     * @param interpolatedTime is the progress
     * @param t                transformation
     */
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The last frame is skipped; onAnimationEnd sets the final margin and size instead.
        if (interpolatedTime == 1) {
            return;
        }
        ((ViewGroup.MarginLayoutParams)targetView.getLayoutParams()).bottomMargin = startBottomMargin + (int) (Math.ceil(deltaBottomMargin * interpolatedTime));
        targetView.getLayoutParams().width = startSize + (int) (Math.ceil(deltaSize * interpolatedTime));
        targetView.getLayoutParams().height = startSize + (int) (Math.ceil(deltaSize * interpolatedTime));
        targetView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

}
