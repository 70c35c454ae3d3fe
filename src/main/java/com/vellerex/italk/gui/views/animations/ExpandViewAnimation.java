package com.vellerex.italk.gui.views.animations;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandViewAnimation {

	/**
	 * expand the view in 400 mil.
	 * @param view - the view to expand
	 */
	public static Animation expandView(final View view, Animation.AnimationListener listener){
		return expandView(view, 400, listener);
	}

    /**
     * expand the view.
     * @param view - the view to expand
     * @param duration - the time of the animation in mil.
     */
    public static Animation expandView(final View view, final long duration, Animation.AnimationListener listener){
        // With a null view nothing is animated, the listener is never called, and callers get null
        // back.
        if (view == null){
            return null;
        }

        // The full height is measured before it is forced to 1 below; measuring afterwards would
        // give the collapsed size.
        view.measure(view.getLayoutParams().width, view.getLayoutParams().height);
        final int targetHeight = view.getMeasuredHeight();
        // The height is shrunk before the view becomes visible, so it appears starting at 1 pixel
        // rather than at full size.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation(){
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the last frame the height becomes WRAP_CONTENT, not the measured pixels, so
                // it can follow later content changes. Example: targetHeight 200 at 0.5 gives 100.
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int)(targetHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(duration);
        view.startAnimation(a);

		if (listener != null){
			a.setAnimationListener(listener);
		}

		return a;
    }

	/**
	 * collapse the view in 400 mil.
	 * @param view - the view to collapse
	 * @param listener - when finished will call onAnimationEnd call back.
	 */
	public static Animation collapseView(final View view, Animation.AnimationListener listener){
		return collapseView(view, 400, listener);
	}

	/**
	 * collapse the view.
	 * @param view - the view to collapse
     * @param duration - the time of the animation in mil.
	 */
    public static Animation collapseView(final View view, final long duration, Animation.AnimationListener listener){
        if (view == null){
            return null;
        }
        // Uses the last measured height, so the view must already have been measured; an
        // unmeasured view reports 0 and nothing shrinks.
        final int initialHeight = view.getMeasuredHeight();
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame only hides the view; its layout params keep the last partial
                // height rather than 0.
                if(interpolatedTime == 1){
                    view.setVisibility(View.GONE);
                }
                else{
                    // Example: initialHeight 200 at 0.25 gives 200 - 50 = 150.
                    view.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(duration);
		if (listener != null) {
			a.setAnimationListener(listener);
		}
		view.startAnimation(a);
		return a;
    }
}
