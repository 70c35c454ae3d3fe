/*
 * Lets a SurfaceView be dragged with one finger and resized with a pinch inside a RelativeLayout
 * by rewriting its own RelativeLayout.LayoutParams: margins set its position, width and height set
 * its size. The aspect ratio is captured whenever outside code sets layout params, and the scale
 * callbacks keep that ratio while clamping the view to the root view's bounds. Every touch event
 * goes first to the ScaleGestureDetector. Single-pointer moves then drag the view, unless a pinch
 * has begun since the last ACTION_DOWN. Internal updates call super.setLayoutParams, so they leave
 * the stored ratio alone.
 */
package com.vellerex.italk.gui.views.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class AppSurfaceView extends SurfaceView implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener
{
  private static final String LOG_TAG = AppSurfaceView.class.getName();

  private int mLastTouchX;
  private int mLastTouchY;
  /**
   * Milliseconds to sleep after each handled touch event; 0 or less turns the pause off.
   */
  private int mDelay = 0;
  /**
   * Width divided by height of the last params passed in from outside; the pinch code derives
   * width from height with it.
   */
  private float mAspectRatio = 0;
  /**
   * Set when a pinch starts and cleared only on the next ACTION_DOWN, so a finger left down after
   * a pinch does not drag the view.
   */
  private boolean mbScaleInProcess = false;
  private ScaleGestureDetector mScaleDetector;

  public AppSurfaceView(Context context)
  {
    super(context);
    setOnTouchListener(this);
    mScaleDetector = new ScaleGestureDetector(context, this);
  }

  public AppSurfaceView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    setOnTouchListener(this);
    mScaleDetector = new ScaleGestureDetector(context, this);
  }

  public AppSurfaceView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    setOnTouchListener(this);
    mScaleDetector = new ScaleGestureDetector(context, this);
  }

  public void setTouchDelay(int delay)
  {
    mDelay = delay;
  }

  @Override
  public void setLayoutParams(ViewGroup.LayoutParams params)
  {
    // Meaningful only when both width and height are positive pixel sizes; for example, 320 by 180
    // gives about 1.78.
    this.mAspectRatio = 1.0f * params.width / params.height;
    super.setLayoutParams(params);
  }

  @Override
  public boolean onScaleBegin(ScaleGestureDetector detector)
  {
    mbScaleInProcess = true;
    return true;
  }

  @Override
  public boolean onScale(ScaleGestureDetector detector)
  {
    // The cast requires the parent to be a RelativeLayout.
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.getLayoutParams();
    int displayWidth = getRootView().getWidth();
    int displayHeight = getRootView().getHeight();

    // Height changes by the pixel change in finger spread and is kept between 180 and the root
    // height. Width follows from the ratio; if that exceeds the root width, it is capped there and
    // the height is recomputed. Example: height 180, ratio 1.78 and a span growth of 20 give
    // height 200 and width 356.
    int spanDelta = Math.round(detector.getCurrentSpan() - detector.getPreviousSpan());
    int newHeight = Math.min(displayHeight, Math.max(180, params.height + spanDelta));
    int newWidth = Math.round(1.0f * newHeight * this.mAspectRatio);
    if (newWidth > displayWidth)
    {
      newWidth = displayWidth;
      newHeight = Math.round(1.0f * newWidth / this.mAspectRatio);
    }

    // margins shift by half the span change so the view grows around its center
    int newTopMargin = Math.min(params.topMargin, displayHeight - newHeight);
    newTopMargin = Math.max(0, newTopMargin - (spanDelta / 2));

    int newLeftMargin = 0;
    int newRightMargin = 0;
    // Horizontal position lives in the left margin when the view is aligned to the parent's left,
    // otherwise in the right margin; the margin not in use is set to 0.
    if (0 != params.getRules()[RelativeLayout.ALIGN_PARENT_LEFT])
    {
      newLeftMargin = Math.min(params.leftMargin, displayWidth - newWidth);
      newLeftMargin = Math.max(0, newLeftMargin - (spanDelta / 2));
    }
    else
    {
      newRightMargin = Math.min(params.rightMargin, displayWidth - newWidth);
      newRightMargin = Math.max(0, newRightMargin - (spanDelta / 2));
    }

    if ((newLeftMargin != params.leftMargin) ||
        (newRightMargin != params.rightMargin) ||
        (newTopMargin != params.topMargin))
    {
      params.leftMargin = newLeftMargin;
      params.rightMargin = newRightMargin;
      params.topMargin = newTopMargin;
    }

    // Size is applied on every scale step, even when the margins did not change.
    params.width = newWidth;
    params.height = newHeight;
    super.setLayoutParams(params);
    return true;
  }

  @Override
  public void onScaleEnd(ScaleGestureDetector detector)
  {

  }

  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    mScaleDetector.onTouchEvent(event);
    // Multi-pointer events are left to the scale detector and consumed without dragging.
    if (event.getPointerCount() > 1)
    {
      return true;
    }
    final int action = event.getAction();
    switch (action & MotionEvent.ACTION_MASK)
    {
      case MotionEvent.ACTION_DOWN:
      {
        // A new gesture starts, and its down point becomes the anchor for later moves.
        mbScaleInProcess = false;
        mLastTouchX = (int)event.getX();
        mLastTouchY = (int)event.getY();
        break;
      }
      case MotionEvent.ACTION_MOVE:
      {
        if (mbScaleInProcess)
        {
          break;
        }
        // getX and getY are relative to this view. The top margin moves by deltaY, clamped between
        // 0 and root height minus view height; for example, top 100 with deltaY 30 gives 130.
        int currentX = (int)event.getX();
        int currentY = (int)event.getY();
        int deltaX = currentX - mLastTouchX;
        int deltaY = currentY - mLastTouchY;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.getLayoutParams();
        int newTopMargin = Math.min(getRootView().getHeight() - params.height, Math.max(params.topMargin + deltaY, 0));
        int newLeftMargin = 0;
        int newRightMargin = 0;
        if (0 != params.getRules()[RelativeLayout.ALIGN_PARENT_LEFT])
        {
          newLeftMargin = Math.min(getRootView().getWidth() - params.width, Math.max(params.leftMargin + deltaX, 0));
        }
        else
        {
          // With a right margin, moving the finger right (positive deltaX) shrinks the margin.
          newRightMargin = Math.min(getRootView().getWidth() - params.width, Math.max(params.rightMargin - deltaX, 0));
        }

        // When the view moves, it shifts under the finger, so the anchor is kept. When clamping
        // leaves the view in place, the anchor advances to the current point.
        if ((newLeftMargin != params.leftMargin) ||
            (newRightMargin != params.rightMargin) ||
            (newTopMargin != params.topMargin))
        {
          params.leftMargin = newLeftMargin;
          params.rightMargin = newRightMargin;
          params.topMargin = newTopMargin;
          super.setLayoutParams(params);
        }
        else
        {
          mLastTouchX += deltaX;
          mLastTouchY += deltaY;
        }
        break;
      }
    }

    // Blocks the thread that delivers touch events for mDelay milliseconds after each event.
    if (mDelay > 0)
    {
      Log.i(LOG_TAG, "onTouch event");
      try
      {
        Thread.sleep(mDelay);
      }
      catch (Exception e)
      {
        Log.e(LOG_TAG, e.getMessage(), e);
      }
    }
    // Always consumes the event, so the later moves of the gesture keep arriving here.
    return true;
  }
}
