/*
 * A floating button with a main image and a close image that switches a checked mode on and off.
 * Tapping the main image flips the mode. Tapping the close image, or calling setChecked(false),
 * leaves it. Entering sets isChecked, notifies the listener, then grows the close image from zero
 * to full scale over 100 ms. Leaving clears the flag, notifies the listener, then shrinks the
 * close image to zero and hides it when the shrink ends. The flag and the callback change before
 * the animation, so the listener sees the new state at once.
 */
package com.vellerex.italk.gui.views.widgets;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;

public class FloatingToggleButton extends RelativeLayout {
    ImageView mainImageView;
    ImageView closeImageView;
    View rootView;
    FloatingToggleButtonListener listener;
    boolean isChecked =false;

    public FloatingToggleButton(Context context) {
        super(context);
        init(context);
    }

    public FloatingToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Has no effect when inflation returned no binding and mainImageView stayed null.
     */
    public void setFloatingButtonColor(int color){
        if(mainImageView != null)
            mainImageView.setColorFilter(color);
    }

    /**
     * Both mode methods also check the flag, so the listener is only told about real changes.
     */
    public void setChecked(boolean checked){
        if(checked == isChecked)
            return;

        if(!checked)
            closeCheckedMode();
        else
            setCheckedMode();
    }

    public boolean isChecked() {
        return isChecked;
    }

    private void init(Context context){
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(context),R.layout.floating_toggle_button ,this, true);
        // With no binding, init stops here and the child views stay null.
        if(binding == null)
            return;

        rootView = binding.getRoot();
        mainImageView = rootView.findViewById(R.id.mainImageView);
        closeImageView =rootView.findViewById(R.id.closeImageView);

        closeImageView.setOnClickListener(view -> {
            closeCheckedMode();
        });

        mainImageView.setOnClickListener(view -> {
            if(!isChecked)
                setCheckedMode();
            else
                closeCheckedMode();
        });

    }

    private void setCheckedMode(){
        if(isChecked)
            return;

        isChecked = true;
        if(listener != null)
            listener.checkedModeChanged(true);
        // Scale is set to zero before the close image is made visible, so it appears by growing
        // from nothing.
        closeImageView.setScaleY(0);
        closeImageView.setScaleX(0);
        closeImageView.setVisibility(VISIBLE);

        Animator.AnimatorListener aniListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Fixes the scale at full size once the grow finishes.
                closeImageView.setScaleX(1);
                closeImageView.setScaleY(1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };



        closeImageView.animate()
                    .scaleX(1)
                    .scaleY(1)
                    .setListener(aniListener)
                    .setDuration(100)
                    .setInterpolator(new LinearInterpolator())
                    .start();
    }

    private void closeCheckedMode(){
        if(!isChecked)
            return;

        isChecked = false;
        if(listener != null)
            listener.checkedModeChanged(false);

        Animator.AnimatorListener aniListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding only after the shrink lets the shrink be seen; GONE also stops the close
                // image taking taps.
                closeImageView.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };

        closeImageView.animate()
                .scaleX(0)
                .scaleY(0)
                .setDuration(100)
                .setInterpolator(new LinearInterpolator())
                .setListener(aniListener)
                .start();
    }

    public void setFloatingToggleButtonListener(FloatingToggleButtonListener listener){
        this.listener = listener;
    }

    public void setMainImageView(int resource){
        mainImageView.setImageResource(resource);
    }

    /**
     * Fires once per real mode change, before the matching animation starts.
     */
    public interface FloatingToggleButtonListener{
        void checkedModeChanged(boolean checked);
    }

}
