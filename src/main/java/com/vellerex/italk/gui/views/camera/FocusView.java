package com.vellerex.italk.gui.views.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws the focus ring over the camera preview at the point the user touched. Nothing is drawn
 * until showFocus is called; the ring disappears by itself after a second, or on hideFocus.
 */
public class FocusView extends View {

    private static final long FOCUS_DISPLAY_DURATION_MS = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private float focusX;
    private float focusY;
    private boolean isFocusShown = false;
    private final Runnable hideFocusRunnable = this::hideFocus;

    public FocusView(Context context) {
        this(context, null);
    }

    public FocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(Color.WHITE);
    }

    /**
     * x and y are in this view's coordinates, as a touch event on the preview gives them.
     */
    public void showFocus(float x, float y) {
        focusX = x;
        focusY = y;
        isFocusShown = true;
        removeCallbacks(hideFocusRunnable);
        postDelayed(hideFocusRunnable, FOCUS_DISPLAY_DURATION_MS);
        invalidate();
    }

    public void hideFocus() {
        removeCallbacks(hideFocusRunnable);
        isFocusShown = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isFocusShown) {
            canvas.drawCircle(focusX, focusY, radius, paint);
        }
    }
}
