/*
 * Slides a view sideways by animating its translationX from its current value to an absolute
 * offset. The helpers differ only in duration and curve, and each starts at once.
 */
package com.vellerex.italk.gui.views.animations;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class SlideAnimation {

    /**
     * Runs linearly after the delay and returns the set so the caller can cancel it or add
     * listeners.
     */
    public static Animator animateSlide(View view, long duration, long delay, float translationX, Animator.AnimatorListener listener){
        ObjectAnimator slide = ObjectAnimator.ofFloat(view, "translationX", translationX);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(slide);
        animatorSet.setInterpolator(new LinearInterpolator());

        animatorSet.setStartDelay(delay);
        animatorSet.setDuration(duration);
		if (listener != null) {
			animatorSet.addListener(listener);
		}
		animatorSet.start();
		return animatorSet;
	}



    /**
     * Moves the view to the toRight offset over 200 ms, slowing as it nears the end.
     */
    public static void slideOutToTheRight(final View view, final int toRight, Animator.AnimatorListener listener) {
        ObjectAnimator animator;
        animator = ObjectAnimator.ofFloat(view, "translationX", toRight);
        if (listener != null) animator.addListener(listener);
        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /**
     * Moves the view to the fromRight offset over 200 ms, speeding up as it goes; this helper
     * takes the listener before the offset.
     */
    public static void slideInFromTheRight(final View view, Animator.AnimatorListener listener, int fromRight) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", fromRight);
        if (listener != null) animator.addListener(listener);
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.start();
    }
}
