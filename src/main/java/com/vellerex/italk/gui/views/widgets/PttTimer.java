/*
 * Counts elapsed seconds on the main thread and shows them in an inflated, horizontally centred
 * text view. A self-rescheduling runnable is posted once a second by the main-looper handler; each
 * run increments the counter, renders it through StringHelper and posts itself again. startTimer
 * always resets first through stopTimer, which drops every pending post and shows zero again.
 */
package com.vellerex.italk.gui.views.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.helpers.StringHelper;

public class PttTimer extends RelativeLayout {

    /**
     * Bound to the main looper, so the ticks and the text updates run on the UI thread whichever
     * thread calls startTimer.
     */
    private Handler handler;
    private Runnable timerRunnable;

    private int currentTimeInSeconds;
    private TextView timerTextView;

    public PttTimer(Context context) {
        super(context);
        initView();
    }

    public PttTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PttTimer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {

        handler = new Handler(Looper.getMainLooper());
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                // The count rises before it is shown, so the first tick, one second after
                // startTimer, displays 1, not 0.
                currentTimeInSeconds++;
                if (timerTextView != null) {
                    timerTextView.setText(StringHelper.convertSecondsToString(currentTimeInSeconds));
                    if (handler != null) {
                        // Rescheduling happens only inside the text view check, so a null text
                        // view ends the chain after one increment.
                        handler.postDelayed(timerRunnable, 1000);
                    }
                }
            }
        };
        initTimerTextView();
    }

    private void initTimerTextView() {
        // Inflated with a null parent, so the layout's own root params are not used; the view is
        // added below with wrap-content params instead.
        View timer_view = LayoutInflater.from(getContext()).inflate(R.layout.video_ptt_view_timer, null);
        timerTextView = (TextView) timer_view.findViewById(R.id.TimerTimeTextView);
        timerTextView.setText(StringHelper.convertSecondsToString(currentTimeInSeconds));

        // Add the timer view centered horizontally
        LayoutParams paramsTimerTextview = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        paramsTimerTextview.addRule(CENTER_HORIZONTAL);
        addView(timer_view, paramsTimerTextview);
    }

    public void startTimer()  {
        // Without this reset, a second startTimer call would run two chains at once, and the
        // display would advance two seconds per real second.
        stopTimer();
        handler.postDelayed(timerRunnable, 1000);
    }


    public void stopTimer() {
        if (handler != null) {
            // The null token removes every callback and message on this handler; the only thing
            // this class posts to it is the tick runnable.
            handler.removeCallbacksAndMessages(null);
        }
        currentTimeInSeconds = 0;
        timerTextView.setText(StringHelper.convertSecondsToString(currentTimeInSeconds));
    }
}
