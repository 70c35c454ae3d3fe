/*
 * Draws a ring inside its bounds whose look follows a PTT state set through setPttState. Most
 * states only change the color of one stroke paint. Pending makes draw use a second paint that
 * carries a sweep gradient, which is built on the first Pending draw and kept afterwards. Going
 * from Error to None is delayed: a CountDownTimer keeps the error color for 2000 ms and then
 * replays None. Each state change calls invalidateSelf so the host redraws.
 */
package com.vellerex.italk.gui.views.drawables;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;

import com.vellerex.italk.R;
import com.pelberen.sdk.models.PttState;

public class PttStateDrawable extends Drawable {

    /**
     * Starts as None, so the first draw uses paint with the transparent idle color.
     */
    private PttState pttState = PttState.None;


    private int colorStateIdle = Color.TRANSPARENT;
    private int colorStateActive = Color.parseColor("#5bb95d");
    private int colorStateError = Color.parseColor("#b62734");
    private int colorStateBusy = Color.parseColor("#FFF5A623");
    /**
     * Color used for the Idle state; colorStateIdle instead serves None and any state not listed
     * in setPttState.
     */
    private int  getColorStateIdle = Color.parseColor("#FFF5A623");
    private int colorStateInterrupted = Color.parseColor("#FFF5A623");

    private Paint paint;
    private Paint pendingPaint;
    private float strokeSize;


    private int[] colorList;
    private Shader shader;

    public PttStateDrawable(Context context) {
        Resources res = context.getResources();
        strokeSize = res.getDimensionPixelSize(R.dimen.ptt_button_state_indication_stroke_size);
        strokeSize = strokeSize * 2;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(colorStateIdle);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeSize);


        pendingPaint = new Paint();
        pendingPaint.setAntiAlias(true);
        pendingPaint.setStyle(Paint.Style.STROKE);
        pendingPaint.setStrokeWidth(strokeSize);

        // Eleven stops are spread evenly around the circle because no positions are passed to
        // SweepGradient. They are transparent at 0° and 360° and rise through partial alphas of
        // one orange to full opacity at 180°, so the ring shows one bright arc that fades toward
        // the starting angle.
        colorList = new int[]{
                Color.parseColor("#00000000"),
                Color.parseColor("#33e2892f"),
                Color.parseColor("#73e2892f"),
                Color.parseColor("#99e2892f"),
                Color.parseColor("#BFe2892f"),
                Color.parseColor("#ffe2892f"),
                Color.parseColor("#BFe2892f"),
                Color.parseColor("#99e2892f"),
                Color.parseColor("#73e2892f"),
                Color.parseColor("#33e2892f"),
                Color.parseColor("#00000000")
        };
    }

    @Override
    public void draw(Canvas canvas) {
        if (pttState == PttState.Pending) {
            if(this.shader == null) {
                this.shader = new SweepGradient(getBounds().centerX(), getBounds().centerY(), colorList, null);
                pendingPaint.setShader(this.shader);
            }
            // The stroke is centered on the circle, so a radius of (width − stroke)/2 keeps its
            // outer edge at half the width: width 100 and stroke 8 give radius 46, and the stroke
            // covers 42 to 50 from the center.
            canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), (getBounds().width()-strokeSize)/2, pendingPaint);
        } else
            canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), (getBounds().width()-strokeSize)/2, paint);
    }


    public void setPttState(PttState state) {
        // Kept to tell whether this call leaves Error, which delays the return to the idle color.
        PttState lastPttState = pttState;

        pttState = state;

        switch (pttState) {
            case Active:
                paint.setColor(colorStateActive);
                break;
            case Busy:
                paint.setColor(colorStateBusy);
                break;
            case Error:
                paint.setColor(colorStateError);
                break;
            case Idle:
                paint.setColor(getColorStateIdle);
                break;
            case None:
                // After Error the paint keeps the error color. The timer calls setPttState(None)
                // again after 2000 ms. By then lastPttState is None, so the else branch restores
                // colorStateIdle. If another state was set during those 2000 ms, the timer
                // leaves it.
                if(lastPttState == PttState.Error){
                    changeColorTimer(PttState.None, 2000);
                }else{
                    paint.setColor(colorStateIdle);
                }
                break;
            case Interrupted:
                paint.setColor(colorStateInterrupted);
                break;
            // Pending and any state not listed, such as OverrideReceived, take the idle color;
            // draw ignores this paint while the state is Pending.
            default:
                paint.setColor(colorStateIdle);
                break;
        }

        // Asks the drawable's callback to redraw, so the new color or gradient shows.
        invalidateSelf();
    }

    // Keeps the error color visible for the given duration before switching to the target state
    private void changeColorTimer(PttState tempState, int durationMs) {
        // Ticks every millisecond with an empty onTick; only onFinish matters. CountDownTimer
        // posts through a Handler, so the calling thread needs a Looper.
        new CountDownTimer(durationMs, 1) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // A state set during the wait is kept.
                if (pttState == tempState) {
                    setPttState(tempState);
                }
            }
        }.start();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return android.graphics.PixelFormat.OPAQUE;
    }


}
