/*
 * Resizes a view by rewriting its layout width and height on every frame, moving from the size it
 * measured when the animation was built toward a target size with a decelerating curve. A wrapper
 * listener forwards callbacks to the caller's listener and, at the end, sets the final layout:
 * MATCH_PARENT for scale-up, or the exact target for scale-down. The static helper instead
 * animates the view's drawn scale and leaves its layout alone.
 */
package com.vellerex.italk.gui.views.animations;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * animation for scaling views.
 * support scale up and scale down
 */
public class ScaleViewAnimation extends Animation {


    /**
     * the view to scale
     */
    private View targetView;

    /**
     * is it scale up or scale down?
     */
    private boolean isScaleUp;
    /**
     * Start sizes come from the view's measured size, and each delta is target minus start, so it
     * is negative when the view shrinks.
     */
    private int startWidth;
    private int startHeight;
    private int targetWidth;
    private int targetHeight;
    private int deltaWidth;
    private int deltaHeight;

    /**
     * call back for the animation
     */
    private AnimationListener animationListener;


    /**
     * create the animation
     * @param targetView - the view to animate
     * @param isScaleUp is it scale up or scale down
     * @param targetWidth the target size (width)
     * @param targetHeight the target size (height)
     * @param animationListener call backs
     */
    public ScaleViewAnimation(View targetView, boolean isScaleUp,
                                 int targetWidth, int targetHeight, AnimationListener animationListener) {
        this.targetView = targetView;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.animationListener = animationListener;
        this.isScaleUp = isScaleUp;

        // These are read once, from the last measure pass, so the view should be measured before
        // this animation is built or it will start from zero.
        startWidth  = targetView.getMeasuredWidth();
        startHeight = targetView.getMeasuredHeight();
        deltaWidth  = targetWidth  - startWidth;
        deltaHeight = targetHeight - startHeight;
        setInterpolator(new DecelerateInterpolator(1.2F));
        // A scale-down waits 50 ms before starting and a scale-up starts at once; both run for 150
        // ms.
        setStartOffset(isScaleUp ? 0 : 50);
        setDuration(150);
        // This wrapper takes the animation's single listener slot, so calling setAnimationListener
        // again would drop the final layout step.
        setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (ScaleViewAnimation.this.animationListener != null){
                    ScaleViewAnimation.this.animationListener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A scale-up ends at MATCH_PARENT, not at the target size, so its target only
                // shapes the frames before the end.
                if (ScaleViewAnimation.this.isScaleUp) {
                    ScaleViewAnimation.this.targetView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    ScaleViewAnimation.this.targetView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    ScaleViewAnimation.this.targetView.getLayoutParams().width = ScaleViewAnimation.this.targetWidth;
                    ScaleViewAnimation.this.targetView.getLayoutParams().height = ScaleViewAnimation.this.targetHeight;
                }
                ScaleViewAnimation.this.targetView.requestLayout();

                if (ScaleViewAnimation.this.animationListener != null) {
                    ScaleViewAnimation.this.animationListener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (ScaleViewAnimation.this.animationListener != null) {
                    ScaleViewAnimation.this.animationListener.onAnimationRepeat(animation);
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
        // The last frame is skipped because onAnimationEnd writes the final layout itself.
        if (interpolatedTime == 1) {
            return;
        }

        // For example, start 100 and target 300 give a delta of 200, so at 0.5 the width is 100 +
        // ceil(100) = 200. When shrinking, ceil rounds a negative step toward zero: a delta of -10
        // at 0.33 gives -3.
        targetView.getLayoutParams().width = startWidth + (int) (Math.ceil(deltaWidth * interpolatedTime));
        targetView.getLayoutParams().height = startHeight + (int) (Math.ceil(deltaHeight * interpolatedTime));
        targetView.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

    /**
     * Animates scaleX and scaleY to the given absolute values from whatever they are now, after
     * the given delay, with the same decelerating curve as the resize.
     */
    public static void animateScale(final View view, long duration, long delay, final float scaleX, final float scaleY, Animator.AnimatorListener listener) {

        ObjectAnimator scaleXObjectAnimator = ObjectAnimator.ofFloat(view, "scaleX", scaleX);
        ObjectAnimator scaleYObjectAnimator = ObjectAnimator.ofFloat(view, "scaleY", scaleY);

        AnimatorSet animatorSet = new AnimatorSet();
        // The two scale animators run together, so the view keeps its proportions when scaleX
        // equals scaleY.
        animatorSet.play(scaleXObjectAnimator).with(scaleYObjectAnimator);
        animatorSet.setInterpolator(new DecelerateInterpolator(1.2F));

        animatorSet.setStartDelay(delay);
        animatorSet.setDuration(duration);
		if (listener != null) {
			animatorSet.addListener(listener);
		}
		animatorSet.start();
	}
}
