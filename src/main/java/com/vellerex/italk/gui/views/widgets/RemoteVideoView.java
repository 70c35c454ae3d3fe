/*
 * Shows a remote video feed in a SurfaceView, with overlays stacked above it in add order: a white
 * flash view, a half-transparent black dimming layer and a "video stopped" label. Surface
 * lifecycle callbacks are passed on to a RemoteVideoViewListener. A click is reported only when a
 * touch ends inside a central rectangle that onSizeChanged recomputes. On detach the view releases
 * the surface, unregisters the holder callback and cancels the fade-in.
 */
package com.vellerex.italk.gui.views.widgets;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.helpers.ColorTransparentHelper;
import com.pelberen.sdk.common.Logger;

/**
 * Remote video view.<br>
 */

public class RemoteVideoView extends FrameLayout {
    private final String TAG = RemoteVideoView.class.getName();

    private View rootView;
    private View animationView;
    private View dimmingView;
    private TextView textViewVideoStopped;
    /**
     * Receives the surface callbacks; it may be null, and every call site checks for that.
     */
    private RemoteVideoViewListener previewVideoViewListener;
    /**
     * Kept here instead of being passed to the base view, so clicks arrive only through the touch
     * listener set in initView.
     */
    private View.OnClickListener onClickListener;
    private SurfaceView surfaceView;
    private View borderView;
    /**
     * Null until the first onSizeChanged; the touch listener reads it on every ACTION_UP.
     */
    private RectF clickableRectF;
    private Animation animationFadeOut;
    /**
     * Shared by the dimming view and the label while the video-stopped state fades in; it is
     * cancelled in onDetachedFromWindow.
     */
    Animation fadeInAnimation;

    public RemoteVideoView(Context context) {
        super(context);
        initView();
    }

    private void initView() {

        // The root must come first, because initSurfaceView looks up the SurfaceView inside it.
        // Views added later sit above the root in the FrameLayout's drawing order.
        initRootView();
        initSurfaceView();
        initAnimationView();
        initDimmingView();
        initStopTextView();

        // Only ACTION_UP is checked, and it counts as a click only when a listener is set. Every
        // other case returns false, so those events go on to normal touch handling.
        setOnTouchListener(((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (isTouchEventInsideClickableRectF(event.getX(), event.getY())) {
                    if (onClickListener != null) {
                        onClickListener.onClick(v);
                        return true;
                    }
                }
            }
            return false;
        }));
    }

    private void initRootView() {
        // Inflated without a parent, then added with explicit match-parent params so the video
        // layout fills this view.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.remote_video_view_layout, null);
        addView(rootView, new FrameLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)));
        borderView = rootView.findViewById(R.id.borderView);
    }

    private void initAnimationView() {
        animationView = new View(getContext());
        FrameLayout.LayoutParams animationViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        animationView.setBackgroundColor(getResources().getColor(R.color.wb_bg_white));
        // Starts fully transparent; fadeOutAnimation or hideFadeAnimation(false) turn this white
        // cover on.
        animationView.setAlpha(0);
        addView(animationView, animationViewLayoutParams);
    }

    private void initDimmingView() {
        dimmingView = new View(getContext());
        FrameLayout.LayoutParams dimmingViewLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Black at 0.5 alpha dims the video behind the stopped label, and stays hidden until
        // showVideoStopped(true).
        dimmingView.setBackgroundColor(ColorTransparentHelper.getColorWithAlpha(ContextCompat.getColor(getContext(), R.color.wb_bg_black), 0.5f));
        dimmingView.setVisibility(View.GONE);
        addView(dimmingView, dimmingViewLayoutParams);
    }

    private void initStopTextView() {
        textViewVideoStopped = new TextView(this.getContext());
        textViewVideoStopped.setText(getResources().getString(R.string.video_has_stopped));
        textViewVideoStopped.setTextColor(getResources().getColor(R.color.wb_bg_dark));
        textViewVideoStopped.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.medium_text_size));

        // Pinned top-centre. It starts with the maximized top margin, which updateTextStopMargin
        // later switches.
        FrameLayout.LayoutParams stopTextLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        stopTextLayoutParams.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.preview_video_video_stopped_maximized_top_margin);
        stopTextLayoutParams.setMarginEnd(getContext().getResources().getDimensionPixelSize(R.dimen.preview_video_video_stopped_horizontal_margin));
        stopTextLayoutParams.setMarginStart(getContext().getResources().getDimensionPixelSize(R.dimen.preview_video_video_stopped_horizontal_margin));
        stopTextLayoutParams.bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.preview_video_view_change_camera_button_bottom_margin);

        textViewVideoStopped.setGravity(Gravity.CENTER);
        textViewVideoStopped.setVisibility(View.GONE);
        addView(textViewVideoStopped, stopTextLayoutParams);
    }

    private void initSurfaceView() {
        surfaceView = (SurfaceView) rootView.findViewById(R.id.SurfaceView);
        // The surface buffer follows the view's layout size. The callback field is already set
        // here, because field initializers run before the constructor body calls initView.
        surfaceView.getHolder().setSizeFromLayout();
        surfaceView.getHolder().addCallback(surfaceHolderCallback);
    }

    /**
     * Visibility and alpha are reset to full before the animation, so an earlier hide leaves
     * nothing behind. The 400 ms duration overrides whatever the resource defines, and one
     * Animation instance drives both views.
     */
    private void animationFadeInVideoStopped() {
        textViewVideoStopped.setVisibility(View.VISIBLE);
        dimmingView.setVisibility(View.VISIBLE);
        textViewVideoStopped.setAlpha(1);
        dimmingView.setAlpha(1);
        fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
        fadeInAnimation.setDuration(400);
        dimmingView.startAnimation(fadeInAnimation);
        textViewVideoStopped.startAnimation(fadeInAnimation);
    }

    /**
     * Strict comparisons leave the edges out. Example: on a 1000x800 view the rectangle spans x
     * 100..900 and y 80..560, so a touch at (500, 600) falls outside because 600 is past the
     * bottom of 560.
     */
    public boolean isTouchEventInsideClickableRectF(float touchX, float touchY) {
        return touchX > clickableRectF.left
                && touchX < clickableRectF.right
                && touchY > clickableRectF.top
                && touchY < clickableRectF.bottom;

    }

    /**
     * Sets preview video view listener .<br>
     *
     * @param previewVideoViewListener the preview video view listener
     */
    public void setPreviewVideoViewListener(RemoteVideoViewListener previewVideoViewListener) {
        this.previewVideoViewListener = previewVideoViewListener;
    }

    public void showWhiteStroke() {
        borderView.setBackgroundResource(R.drawable.white_border_rectangle);
    }

    public void hideStroke() {
        borderView.setBackgroundResource(R.color.transparent);
    }

    public void hideFadeAnimation(boolean isFading) {
        // True gives alpha 0, so the video shows; false makes the white view fully opaque over the
        // video.
        animationView.setAlpha(isFading ? 0 : 1);
    }


    public void showVideoStopped(boolean visible) {
        // Hiding is immediate, while showing goes through the fade-in.
        if (!visible) {
            textViewVideoStopped.setVisibility(View.GONE);
            dimmingView.setVisibility(View.GONE);
        } else {
            animationFadeInVideoStopped();
        }
    }

    /**
     * Gets the surface view.<br>
     *
     * @return the surface view
     */
    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public Animation fadeOutAnimation(final Animation.AnimationListener animationListener) {
        // Returns null without animating when the white cover is already fully opaque, so callers
        // must handle a null result.
        if (animationView.getAlpha() == 1) return null;

        // The overlay's alpha is set to 1 and the fadein resource is played on it over 150 ms. The
        // wrapping listener clears the field when the animation ends, then forwards each event to
        // the caller's listener if one was given.
        animationFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fadein);
        animationView.setAlpha(1);
        animationFadeOut.setDuration(150);
        animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (animationListener != null) animationListener.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationFadeOut = null;
                if (animationListener != null) animationListener.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (animationListener != null) animationListener.onAnimationRepeat(animation);
            }
        });
        animationView.startAnimation(animationFadeOut);
        return animationFadeOut;
    }

    /**
     * Toggles overlay.<br>
     *
     * @param visible the visible
     */
    public void toggleOverlay(boolean visible) {
        // True puts this surface above other surface views in the window while it stays behind the
        // window itself.
        surfaceView.setZOrderMediaOverlay(visible);
    }

    /**
     * Update the text stop margin if need.<br>
     *
     * @param maximized the is maximized?
     */
    public void updateTextStopMargin(boolean maximized) {
        if (textViewVideoStopped == null) {
            return;
        }

        // Edits the label's existing params in place, so its gravity and its other margins are
        // kept; only the top margin changes.
        FrameLayout.LayoutParams textStoppedLayoutParams = (FrameLayout.LayoutParams) textViewVideoStopped.getLayoutParams();
        if (maximized) {
            textStoppedLayoutParams.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.preview_video_video_stopped_maximized_top_margin);
        } else {
            textStoppedLayoutParams.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.preview_video_video_stopped_minimized_top_margin);
        }
        textViewVideoStopped.setLayoutParams(textStoppedLayoutParams);
        textViewVideoStopped.requestLayout();
    }

    /**
     * Set surface view size .<br>
     *
     * @param width                      width
     * @param height                     height
     * @param appBarLayoutTopMargin      app bar layout top margin
     * @param isInPipModeEnabledInDevice is in pip mode enabled in device
     */

    public void setSurfaceViewSize(int width, int height, int appBarLayoutTopMargin, boolean isInPipModeEnabledInDevice) {
        if (surfaceView == null) {
            return;
        }

        // Fresh params replace the old ones, so gravity is left unset unless the
        // picture-in-picture flag adds it below.
        FrameLayout.LayoutParams surfaceViewLayoutParams = new FrameLayout.LayoutParams(width, height);

        if (appBarLayoutTopMargin == 0) {
            surfaceViewLayoutParams.topMargin = 0;
        } else {
            // The surface moves up by half the height minus half the app bar margin, using integer
            // division. Example: height 1000 and margin 100 give -(500 - 50) = -450; height 999
            // and margin 101 give -(499 - 50) = -449.
            surfaceViewLayoutParams.topMargin = (-1) * (height / 2 - appBarLayoutTopMargin / 2);
        }

        if (isInPipModeEnabledInDevice) {
            surfaceViewLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        }

        surfaceView.setLayoutParams(surfaceViewLayoutParams);

        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // A translucent pixel format lets the overlays and the window content show through
        // wherever the video has not drawn.
        if (surfaceHolder != null) surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Deliberately does not call super, so the base view's own click handling is never
        // enabled; the touch listener calls this listener.
        this.onClickListener = l;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clickable area: 10% to 90% of the width and 10% to 70% of the height.
        clickableRectF = new RectF(w * 0.1f, h * 0.1f, w * 0.9f, h * 0.7f);
    }


    /**
     * Gets the surface lifecycle from surfaceHolderCallback; each method is called after this
     * view's own handling of that event.
     */
    public interface RemoteVideoViewListener {
        void onSurfaceChanged();

        void onSurfaceDestroyed();

        void onSurfaceCreated();
    }


    SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            Logger.debug(TAG, "surfaceCreated");
            // Turns drawing back on for the SurfaceView, which otherwise skips its own draw pass.
            surfaceView.setWillNotDraw(false);

            if (previewVideoViewListener != null) {
                previewVideoViewListener.onSurfaceCreated();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
            Logger.debug(TAG, "surfaceChanged");
            if (previewVideoViewListener != null) {
                previewVideoViewListener.onSurfaceChanged();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            Logger.debug(TAG, "surfaceDestroyed");
            // The surface is released before the listener hears of the destruction.
            surfaceHolder.getSurface().release();

            if (previewVideoViewListener != null) {
                previewVideoViewListener.onSurfaceDestroyed();
            }
        }

    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the touch listener, releases the surface, unregisters the holder callback and
        // stops any fade-in still running on the overlays.
        setOnTouchListener(null);
        if (surfaceView != null && surfaceView.getHolder() != null) {
            if (surfaceView.getHolder().getSurface() != null) {
                surfaceView.getHolder().getSurface().release();
            }
            surfaceView.getHolder().removeCallback(surfaceHolderCallback);
        }
        if (fadeInAnimation != null) {
            fadeInAnimation.cancel();
        }
    }

}
