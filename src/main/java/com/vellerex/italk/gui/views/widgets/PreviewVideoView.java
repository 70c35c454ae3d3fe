/*
 * Shows a video preview in a TextureView from an inflated layout, with a border view and a
 * PttTimer inside that layout and an extra overlay view stacked above it. Surface texture events
 * are passed on to a PreviewVideoViewListener, which must be set before the texture becomes
 * available because every callback calls it without a null check. setOnClickListener only stores
 * the listener; a touch listener calls it on ACTION_UP when the touch lies inside a rectangle that
 * is rebuilt on every size change. toggleTimer switches the border and timer together, and
 * detaching stops touch handling, the texture and the timer.
 */
package com.vellerex.italk.gui.views.widgets;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.vellerex.italk.R;

public class PreviewVideoView extends FrameLayout {

    private final String TAG = PreviewVideoView.class.getName();
    private View rootView, animationView, borderView;
    private TextureView textureView;
    private PttTimer pttTimer;
    private View.OnClickListener onClickListener;
    private PreviewVideoViewListener previewVideoViewListener;
    /**
     * Built in onSizeChanged; isTouchEventInsideClickableRectF reads it directly, so no touch may
     * be checked before the view has been sized.
     */
    private RectF clickableRectF;
    Animation fade_in;

    public PreviewVideoView(Context context) {
        super(context);
        initView();
    }

    /**
     * initRootView must run first because initSurfaceView looks up the TextureView inside
     * rootView; the overlay is added last, so it is drawn above the layout.
     */
    private void initView() {
        initRootView();
        initSurfaceView();
        initAnimationView();
        setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP &&
                    isTouchEventInsideClickableRectF(event.getX(), event.getY()) &&
                    onClickListener != null) {
                onClickListener.onClick(v);
                return true;
            }
            return false;
        });
    }

    private void initRootView() {
        // Inflating with a null parent ignores the layout root's own params, so explicit
        // MATCH_PARENT params are passed to addView to fill the frame.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.preview_video_view_layout, null);
        addView(rootView, new LayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)));
        borderView = rootView.findViewById(R.id.borderView);
        pttTimer = rootView.findViewById(R.id.pttTimer);
    }

    private void initAnimationView() {
        animationView = new View(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        animationView.setBackgroundColor(getResources().getColor(R.color.wb_bg_white));
        // Alpha 0 keeps the overlay invisible until something raises its alpha.
        animationView.setAlpha(0);
        addView(animationView, params);
    }

    private void initSurfaceView() {
        textureView = rootView.findViewById(R.id.TextureView);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                previewVideoViewListener.onSurfaceTextureAvailable();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                // A size change is reported through the same onSurfaceTextureUpdated callback that
                // is used for each new frame.
                previewVideoViewListener.onSurfaceTextureUpdated();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                previewVideoViewListener.onSurfaceTextureDestroyed();
                // Returning true lets the TextureView release the SurfaceTexture itself once the
                // listener has been told.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                previewVideoViewListener.onSurfaceTextureUpdated();
            }
        });
    }

    /**
     * The bounds are strict, so a touch exactly on an edge does not count. For a 1000x500 view the
     * rectangle is (100, 50, 900, 350); a touch at (500, 400) is below the bottom edge at 350 and
     * is ignored.
     */
    public boolean isTouchEventInsideClickableRectF(float x, float y) {
        return x > clickableRectF.left && x < clickableRectF.right &&
                y > clickableRectF.top && y < clickableRectF.bottom;
    }

    public interface PreviewVideoViewListener {
        void onSurfaceTextureAvailable();

        void onSurfaceTextureDestroyed();

        void onSurfaceTextureUpdated();
    }

    public void setPreviewVideoViewListener(PreviewVideoViewListener previewVideoViewListener) {
        this.previewVideoViewListener = previewVideoViewListener;
    }

    public void toggleTimer(boolean shouldStart) {
        // The border changes even when pttTimer is null; only the timer's visibility and running
        // state depend on it.
        borderView.setBackgroundResource(shouldStart ? R.drawable.green_rectangle : R.color.transparent);
        if (pttTimer != null) {
            if (shouldStart) {
                pttTimer.setVisibility(VISIBLE);
                pttTimer.startTimer();
            } else {
                pttTimer.setVisibility(GONE);
                pttTimer.stopTimer();
            }
        }
    }

    public TextureView getTextureView() {
        return textureView;
    }

    /*
    Sizes the texture view and, when a top padding is given, shifts it up by a negative top margin
    of half the difference between its height and that padding.
     */
    public void setTextureViewSize(int width, int height, int topPadding, boolean isFullScreen) {
        if (textureView == null) {
            return;
        }
        // New params replace any existing ones, so earlier margins or gravity are discarded.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        if (topPadding == 0) {
            params.topMargin = 0;
        } else {
            // Integer division: with height 800 and topPadding 200 the margin is -(400 - 100) =
            // -300; with an odd height of 801 the half is still 400.
            params.topMargin = -(height / 2 - (topPadding / 2));
        }
        // Outside full screen no gravity is set, so FrameLayout places the view at its default
        // top-start position.
        if (isFullScreen) {
            params.gravity = Gravity.CENTER_HORIZONTAL;
        }
        textureView.setLayoutParams(params);
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        // super is not called, so this does not register a normal click listener; only the touch
        // listener in initView calls the stored listener.
        this.onClickListener = l;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // The clickable area spans 10% to 90% of the width and 10% to 70% of the height, leaving
        // the lower 30% outside it.
        clickableRectF = new RectF(w * 0.1f, h * 0.1f, w * 0.9f, h * 0.7f);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the touch listener stops clicks from reaching onClickListener after detach.
        setOnTouchListener(null);
        // Any texture still held is released here, and the listener is cleared with it.
        if (textureView != null && textureView.getSurfaceTexture() != null) {
            textureView.getSurfaceTexture().release();
            textureView.setSurfaceTextureListener(null);
        }
        // Stops the timer even if toggleTimer(false) was never called.
        if (pttTimer != null) {
            pttTimer.stopTimer();
        }
        if (fade_in != null) {
            fade_in.cancel();
        }
    }

}
