/*
 * A press-and-hold control that tells a quick tap from a hold. A touch down shows the red and
 * translucent circles, zooms the view in and posts a delayed task on a Handler. If that task runs
 * before the finger lifts, it flags a long press and tells the listener. On lift or cancel, the
 * listener gets either the end of the long press or a short click. The flag is then cleared, the
 * circles hidden and the view zoomed back out. The runnable and the touch listener share
 * isLongPress through the Handler, which is bound to the thread that builds the view.
 */
package com.vellerex.italk.gui.views.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.vellerex.italk.R;

public class CameraRecordButton extends RelativeLayout {

    View rootView;
    View redCircle;
    View opacityCircle;
    View BorderCircle;
    CameraButtonClickListener cameraButtonClickListener;
    boolean isPressed = false;
    boolean isLongPress = false;
    private Handler cameraButtonPressedHandler = new Handler();
    /**
     * Runs only if no short-press release removed it first. Setting isLongPress here is what sends
     * the later release to onReleaseLongClick instead of onShortClick.
     */
    private Runnable cameraButtonPressedRunnable = new Runnable() {
        @Override
        public void run() {
            isLongPress = true;
            if (cameraButtonClickListener != null)
                cameraButtonClickListener.onLongClick();
        }
    };

    public CameraRecordButton(Context context) {
        super(context);
        init(context);
    }

    public CameraRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        rootView = inflate(context, R.layout.button_camera_record, this);
        redCircle = rootView.findViewById(R.id.viewRecord);
        opacityCircle = rootView.findViewById(R.id.viewRecordOpacity);
        BorderCircle = rootView.findViewById(R.id.viewBorder);
        Animation zoomInAnimation = AnimationUtils.loadAnimation(context, R.anim.zoom_in);
        Animation zoomOutAnimation = AnimationUtils.loadAnimation(context, R.anim.zoom_out);
        rootView.setOnTouchListener((view, event) -> {

            if( event.getAction() == MotionEvent.ACTION_DOWN) {
                isPressed = true;
                // Holding the button for 500 ms turns the press into a long click
                cameraButtonPressedHandler.removeCallbacks(cameraButtonPressedRunnable);
                cameraButtonPressedHandler.postDelayed(cameraButtonPressedRunnable, 500);
                redCircle.setVisibility(VISIBLE);
                opacityCircle.setVisibility(VISIBLE);
                rootView.startAnimation(zoomInAnimation);
            }

            else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Cancel is handled the same as a lift. For example, lift after 200 ms: the 500 ms
                // task is still pending and isLongPress is false, so onShortClick fires and the
                // task is removed. Lift after 800 ms: the task already ran, so onReleaseLongClick
                // fires.
                isPressed  =false;
                if (cameraButtonClickListener != null) {
                    if (isLongPress) {
                        cameraButtonClickListener.onReleaseLongClick();
                    } else {
                        cameraButtonClickListener.onShortClick();
                        cameraButtonPressedHandler.removeCallbacks(cameraButtonPressedRunnable);
                    }
                }
                // Cleared so the next press starts as a short press.
                isLongPress = false;
                redCircle.setVisibility(GONE);
                opacityCircle.setVisibility(GONE);
                rootView.startAnimation(zoomOutAnimation);
            }

            // Consuming every event keeps this view receiving the later lift or cancel of the same
            // gesture.
            return true;
        });
    }

    public void setCameraButtonClickListener(CameraButtonClickListener listener) {
        this.cameraButtonClickListener = listener;
    }

    public interface CameraButtonClickListener{
        void onLongClick();
        void onReleaseLongClick();
        void onShortClick();
    }
}
