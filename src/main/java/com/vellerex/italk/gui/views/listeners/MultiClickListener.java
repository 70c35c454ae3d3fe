/*
 * Click listener that counts taps arriving in quick succession and calls onRequiredClicksReached
 * once a series reaches requiredClicks taps, then starts counting again. A tap joins the series
 * only if it comes within the qualification span (500 ms by default) of the previous tap; a slower
 * tap begins a new series as its first tap. Optionally a toast counts down the taps still needed.
 */
package com.vellerex.italk.gui.views.listeners;

import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.vellerex.italk.R;

/**
 * An implementation of {@link View.OnClickListener} that fires after a number of quick clicks.
 */
public abstract class MultiClickListener implements View.OnClickListener {

    private static final long DEFAULT_QUALIFICATION_SPAN = 500L;
    private long doubleClickQualificationSpanInMillis;
    private int countOfClick;
    /**
     * Progress toasts appear from this tap of a series onward, the third by default.
     */
    private int minimumClick = 3;
    private long timestampLastClick;

    private int requiredClicks;

    private boolean isShowProgressToast;

    /**
     * Kept so that a newer toast, a reset or a completed series cancels the one still on screen.
     */
    private Toast lastToast;

    public MultiClickListener(int requiredClicks) {
        doubleClickQualificationSpanInMillis = DEFAULT_QUALIFICATION_SPAN;
        timestampLastClick = 0;
        countOfClick = 0;
        this.requiredClicks = requiredClicks;
    }

    public MultiClickListener(int requiredClicks, boolean isShowProgressToast) {
        this(requiredClicks);
        this.isShowProgressToast = isShowProgressToast;
    }

    public MultiClickListener(int requiredClicks, long qualificationSpanInMillis) {
        this(requiredClicks, false);
        this.doubleClickQualificationSpanInMillis = qualificationSpanInMillis;
    }

    /**
     * Actual implementation of the {@link View.OnClickListener}. Counts quick successive clicks
     * and invokes the {@link #onRequiredClicksReached()} callback once enough have been made.
     *
     * @param v the view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // elapsedRealtime is monotonic, so wall-clock changes do not disturb the timing;
        // countOfClick counts taps after the first, so it reaches requiredClicks - 1 on the final
        // tap.
        if ((SystemClock.elapsedRealtime() - timestampLastClick) < doubleClickQualificationSpanInMillis) {
            countOfClick++;
            if (countOfClick == requiredClicks - 1) {
                countOfClick = 0;
                if (lastToast != null) {
                    lastToast.cancel();
                }
                onRequiredClicksReached();
                return;
            }
            if (countOfClick >= (minimumClick - 1)) {
                if (lastToast != null) {
                    lastToast.cancel();
                }
                if (isShowProgressToast) {
                    // Example with requiredClicks 5: the third tap shows 2 to go, the fourth shows
                    // 1, and the fifth fires the callback instead.
                    lastToast = Toast.makeText(
                            v.getContext(),
                            String.format(v.getContext().getString(R.string.clicks_to_go),
                                    requiredClicks - countOfClick - 1),
                            Toast.LENGTH_SHORT);
                    lastToast.show();
                }
            }
        } else {
            countOfClick = 0;
            if (lastToast != null) {
                lastToast.cancel();
            }
        }
        // Recorded after every tap, so the span is measured between consecutive taps rather than
        // from the first tap of the series.
        timestampLastClick = SystemClock.elapsedRealtime();
    }

    public abstract void onRequiredClicksReached();
}
