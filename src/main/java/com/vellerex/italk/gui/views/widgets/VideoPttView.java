/*
 * Lays out a two-party video call inside one RelativeLayout: a small local camera tile anchored to
 * the bottom start corner with a camera-switch button, and a remote video view that is either a
 * small tile at the bottom end corner or stretched over the whole layout. togglePreview builds the
 * child views lazily. setPttMode and setPTVMode then move the remote view between tile, off-screen
 * and full-screen states with scale and slide animations. Every surface is sized by
 * calculateFillVideoSize, so setVideoDimensions must be called first. Boolean flags shared by
 * animation callbacks, a delayed Handler task and the public setters track which transition is
 * running.
 */
package com.vellerex.italk.gui.views.widgets;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.animations.ScaleViewAnimation;
import com.vellerex.italk.gui.views.animations.SlideAnimation;
import com.vellerex.italk.gui.views.helpers.OrientationHelper;
import com.pelberen.sdk.models.Size;

/**
 * Surface lifecycle events from both views, taps, and the start and end of maximize or minimize
 * steps go to a single VideoPtvViewListener, which may be null; every call site checks it before
 * calling.
 */
public class VideoPttView extends RelativeLayout {
    private PreviewVideoView localPreviewVideoView;
    private RemoteVideoView remoteVideoView;
    private Button changeCameraButton;
    private static final String TAG = "VideoPttView";


    /**
     * Tile size in pixels, read once from dimension resources in initView. Both the local and the
     * remote tile use it, and it is the denominator of the scale factors used when the remote tile
     * grows to full size.
     */
    private int previewHeight;
    private int previewWidth;
    /**
     * Full-layout size, refreshed from this view's measured size on every global layout pass. It
     * stays 0 until the first layout has happened, so the maximized paths rely on layout having
     * already run.
     */
    private int maximizedWidth;
    private int maximizedHeight;


    private VideoPtvViewListener videoPtvViewListener;
    /**
     * True once the remote view covers the whole layout: set at the end of scale-up, in
     * setPTVMode, or when the view is created maximized, and cleared after any shrink. Several
     * paths choose tile-sized or full-sized geometry from it.
     */
    private boolean isRemotePreviewMaximized;
    /**
     * Set only while the scale-up animation runs, so a disable request that arrives mid-animation
     * still scales the view back down instead of sliding out a half-grown view.
     */
    private boolean inRemotePreviewMaximizedAnimation;

    /**
     * Source video size used by every fill calculation; it must be set before the first view is
     * created.
     */
    private Size videoDimensions;

    /**
     * Whether each preview is meant to be shown. The remote flag also decides whether a finished
     * scale-down leaves a visible tile or slides the view off-screen.
     */
    private boolean isLocalPreviewEnabled;
    private boolean isRemotePreviewEnabled;
    /**
     * Chooses slide-based show and hide (true) or in-place scale show and hide (false) inside
     * togglePreview.
     */
    private boolean isDynamicViews;
    /**
     * Marks that the local tile has been scaled up once. Later enables only slide it back, because
     * the first reveal has to undo the zero scale applied when the tile was created hidden.
     */
    private boolean isLocalPreviewAlreadyEnabled;
    /**
     * Set by setRemoteVideoStopped and cleared when the remote preview is enabled again. While it
     * is set, tapping the remote view does not maximize it.
     */
    private boolean isRemotePreviewStopped = false;

    private Button toggleRemotePreviewButton;

    /**
     * Stored for callers; apart from its getter, nothing in this class reads it.
     */
    private boolean isRemotePtvOn;


    /**
     * True between setPTVMode and setPttMode. The delayed hide task checks it so it never hides
     * the remote view while the full-screen layout is active.
     */
    private boolean ptvMode = false;
    /**
     * These flags and handles record the running slide-out and the fade to the tile size, so a
     * later request can cancel the transition that is in progress.
     */
    private boolean isDuringSlideOutRemotePreview = false;
    private boolean isDuringAnimationRemoteToPttMode = false;
    private Animator slideOutRemotePreviewAnimator = null;
    private Animation animationRemoteToPttMode = null;
    /**
     * Each lock guards one flag-and-handle pair. The delayed hide task and togglePreview take the
     * slide-out lock; the fade end callback and stopAnimationRemoteToPttMode take the fade lock.
     */
    private final Object slideOutRemotePreviewLock = new Object();
    private final Object animationRemoteToPttModeLock = new Object();


    // delay for remote preview
    private static final int remotePreviewDelayAnimation = 2000;  // 2 sec
    /**
     * Created fresh each time a hide is scheduled with new Handler(), so it posts to the looper of
     * the thread that scheduled it.
     */
    private Handler disabledRemotePreviewWithDelayHandler;
    /**
     * Runs 2000 ms after setRemoteVideoStopped. It hides the remote preview through
     * togglePreview(false, false) unless the full-screen layout is active or the view is
     * maximized. It holds the slide-out lock so it cannot interleave with the slide-out
     * bookkeeping in togglePreview.
     */
    private Runnable disabledRemotePreviewWithDelayRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (slideOutRemotePreviewLock){
                if(ptvMode || isRemotePreviewMaximized){
                    // if Ptv mode is on or now is animating to ptv mode - alway maximized - return.
                    return;
                }

                // in case we are not animating to ptv mode
                // toggle remote preview to disabled.
                togglePreview(false, false);
            }
        }
    };
    /**
     * Allows tap-to-maximize and the minimize button. setPttMode turns it on and setPTVMode turns
     * it off, and the dynamic disable path does nothing while it is off.
     */
    private boolean enabledToggleRemote = false;


    /**
     * Durations passed to ScaleViewAnimation and SlideAnimation. The minimized duration is also
     * reused for revealing the local tile and the change-camera button.
     */
    private final static int REMOTE_PREVIEW_MAXIMIZED_ANIMATION_DURATION = 150;
    private final static int REMOTE_PREVIEW_MINIMIZED_ANIMATION_DURATION = 150;

    private final static int LOCAL_PREVIEW_TRANSLATION_X_ANIMATION_DURATION = 100;
    private final static int LOCAL_PREVIEW_CHANGE_CAMERA_TRANSLATION_X_ANIMATION = 50;


    /**
     * All three constructors end in initView, which reads the tile size and registers the layout
     * listener. No child view exists until togglePreview runs.
     */
    public VideoPttView(Context context) {
        super(context);

        initView();
    }

    public VideoPttView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public VideoPttView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unregisters the listener added in initView, so the detached view stops updating its
        // maximized size.
        getViewTreeObserver().removeOnGlobalLayoutListener(viewTreeObserverOnGlobalLayoutListener);

        getViewTreeObserver().dispatchOnGlobalLayout();

        // Clearing the click and surface listeners stops the child views from calling back into
        // this layout or the outer listener after detach.
        if (toggleRemotePreviewButton != null) {
            toggleRemotePreviewButton.setOnClickListener(null);
        }

        if (changeCameraButton != null) {
            changeCameraButton.setOnClickListener(null);
        }

        if (localPreviewVideoView != null) {
            localPreviewVideoView.setPreviewVideoViewListener(null);

        }

        if (remoteVideoView != null) {
            remoteVideoView.setPreviewVideoViewListener(null);
            remoteVideoView.setOnClickListener(null);
        }

        // in case it already running cancel.
        cancelDisabledRemotePreviewWithDelay();
    }

    /**
     * Runs from every constructor. The global layout listener it registers is what fills
     * maximizedWidth and maximizedHeight.
     */
    private void initView() {
        previewWidth = getContext().getResources().getDimensionPixelSize(R.dimen.preview_video_view_max_width);
        previewHeight = getContext().getResources().getDimensionPixelSize(R.dimen.preview_video_view_max_height);

        getViewTreeObserver().addOnGlobalLayoutListener(viewTreeObserverOnGlobalLayoutListener);
    }


    /**
     * Builds the camera-switch button at the bottom start corner, sized and offset from dimension
     * resources, and forwards taps to onChangeCameraClicked. It is called only from
     * initLocalPreviewVideoView, so the button exists exactly when the local tile exists.
     */
    private void initChangeCameraButton() {
        changeCameraButton = new Button(getContext());

        int buttonSize = getContext().getResources().
                getDimensionPixelSize(R.dimen.preview_video_view_change_camera_button_size);

        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.flip_camera);
        changeCameraButton.setBackground(drawable);

        LayoutParams buttonLayoutParams = new LayoutParams(buttonSize, buttonSize);
        buttonLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        buttonLayoutParams.addRule(ALIGN_PARENT_START);

        buttonLayoutParams.setMarginStart(getContext().getResources().
                getDimensionPixelSize(R.dimen.preview_video_view_change_camera_button_left_margin));

        buttonLayoutParams.bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.preview_video_view_change_camera_button_bottom_margin);

        changeCameraButton.setOnClickListener(v -> {
            if (videoPtvViewListener != null) {
                videoPtvViewListener.onChangeCameraClicked();
            }
        });

        addView(changeCameraButton, buttonLayoutParams);
    }


    /**
     * Created lazily at the end of the first scale-up while toggling is enabled. It sits in the
     * bottom end corner, reusing the camera button's margin, and a tap shrinks the maximized
     * remote view only while enabledToggleRemote is still true.
     */
    private void initToggleRemotePreviewButton() {
        int buttonSize = getContext().getResources().
                getDimensionPixelSize(R.dimen.preview_video_view_change_camera_button_size);

        toggleRemotePreviewButton = new Button(getContext());


        // DEF toggle button icon.
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.flip_camera);
        toggleRemotePreviewButton.setBackground(drawable);

        LayoutParams buttonLayoutParams = new LayoutParams(buttonSize, buttonSize);
        buttonLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        buttonLayoutParams.addRule(ALIGN_PARENT_END);

        buttonLayoutParams.setMarginEnd(getContext().getResources().
                getDimensionPixelSize(R.dimen.preview_video_view_change_camera_button_left_margin));

        buttonLayoutParams.bottomMargin = getContext().getResources().getDimensionPixelSize(R.dimen.preview_video_view_change_camera_button_bottom_margin);

        toggleRemotePreviewButton.setOnClickListener(v -> {
            if (enabledToggleRemote) {
                animateRemoteScaleDown();
            }
        });

        addView(toggleRemotePreviewButton, buttonLayoutParams);
    }


    /**
     * Creates the local camera tile at the bottom start corner with its TextureView sized to fill
     * the tile. The camera button is added after the tile so it is drawn above it.
     */
    private void initLocalPreviewVideoView() {

        localPreviewVideoView = new PreviewVideoView(getContext());

        // calculateFillVideoSize never returns a width larger than the target it is given; see its
        // comments.
        Size calculatedFillVideoSize =
                calculateFillVideoSize(previewWidth, previewHeight);

        localPreviewVideoView.setTextureViewSize(calculatedFillVideoSize.getWidth(), calculatedFillVideoSize.getHeight(), 0, false);

        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            // start from the right side
            if (previewWidth - calculatedFillVideoSize.getWidth() < 0) {
                localPreviewVideoView.getTextureView().setTranslationX(-(previewWidth - calculatedFillVideoSize.getWidth()));
            } else {
                localPreviewVideoView.getTextureView().setTranslationX(-(previewWidth - calculatedFillVideoSize.getWidth()));
            }
        } else {
            // start from the left side
            if (previewWidth - calculatedFillVideoSize.getWidth() < 0) {
                localPreviewVideoView.getTextureView().setTranslationX(previewWidth - calculatedFillVideoSize.getWidth());
            }
        }

        LayoutParams layoutParams = new LayoutParams(previewWidth, previewHeight);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(ALIGN_PARENT_START);

        // The pivot sits at the bottom corner on the start side, so scaling to zero or back
        // shrinks the tile into the screen corner it is anchored to.
        localPreviewVideoView.setPivotX(isRtlLayout() ? previewWidth : 0);
        localPreviewVideoView.setPivotY(previewHeight);

        // Surface callbacks are forwarded with isLocalPreview = true, so the listener can attach
        // the camera once the TextureView is ready and detach it when the surface is destroyed.
        localPreviewVideoView.setPreviewVideoViewListener(new PreviewVideoView.PreviewVideoViewListener() {
            @Override
            public void onSurfaceTextureAvailable() {
                if (videoPtvViewListener != null) {
                    videoPtvViewListener.onSurfaceCreated(true);
                }
            }

            @Override
            public void onSurfaceTextureUpdated() {
                //For this project we don't need.
            }

            @Override
            public void onSurfaceTextureDestroyed() {
                if (videoPtvViewListener != null) {
                    videoPtvViewListener.onSurfaceDestroyed(true);
                }
            }
        });


        addView(localPreviewVideoView, layoutParams);

        initChangeCameraButton();

    }

    /**
     * Returns at once if the remote view already exists, so only the first call's isPreviewSize
     * matters. With true it builds a white-stroked tile at the bottom end corner. With false it
     * builds a top-aligned full-size view from the last measured layout size and marks it
     * maximized.
     */
    private void initRemotePreviewVideoView(boolean isPreviewSize) {

        if (remoteVideoView != null) {
            return;
        }

        remoteVideoView = new RemoteVideoView(getContext());
        LayoutParams remoteVideoViewLayoutParams = null;


        remoteVideoView.toggleOverlay(false);

        if (isPreviewSize) {
            Size calculatedFillVideoSize =
                    calculateFillVideoSize(previewWidth, previewHeight);

            remoteVideoView.setSurfaceViewSize(calculatedFillVideoSize.getWidth(), calculatedFillVideoSize.getHeight(), 0, true);

            // Shifts the fitted surface right by the unused tile width so the video hugs the end
            // edge. Example: a 300x400 tile and a 360x640 video give a 225x400 fill, so the
            // translation is 75 and the surface spans x = 75 to 300.
            int surfaceViewTranslationX = previewWidth - calculatedFillVideoSize.getWidth();

            remoteVideoView.getSurfaceView().setTranslationX(surfaceViewTranslationX);

            remoteVideoViewLayoutParams =
                    new LayoutParams(previewWidth, previewWidth);
            // The pivot sits at the bottom end corner (x = 0 under RTL), so scaling keeps the tile
            // pinned to the corner it is aligned to.
            remoteVideoView.setPivotX(isRtlLayout() ? 0 : previewWidth);
            remoteVideoView.setPivotY(previewHeight);

            remoteVideoView.showWhiteStroke();
            remoteVideoView.updateTextStopMargin(false);

            remoteVideoViewLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
            remoteVideoViewLayoutParams.addRule(ALIGN_PARENT_END);

        } else {
            Size calculatedFillVideoSize =
                    calculateFillVideoSize(maximizedWidth, maximizedHeight);

            remoteVideoView.setSurfaceViewSize(calculatedFillVideoSize.getWidth(), calculatedFillVideoSize.getHeight(), maximizedHeight, true);

            int surfaceViewTranslationX = 0;

            remoteVideoView.getSurfaceView().setTranslationX(surfaceViewTranslationX);

            remoteVideoViewLayoutParams =
                    new LayoutParams(maximizedWidth, maximizedHeight);
            remoteVideoView.setPivotX(isRtlLayout() ? 0 : maximizedWidth);
            remoteVideoView.setPivotY(maximizedHeight);


            remoteVideoViewLayoutParams.addRule(ALIGN_PARENT_TOP);
            remoteVideoViewLayoutParams.addRule(ALIGN_PARENT_END);
        }

        isRemotePreviewMaximized = !isPreviewSize;

        // Forwards remote surface creation and destruction with isLocalPreview = false.
        remoteVideoView.setPreviewVideoViewListener(new RemoteVideoView.RemoteVideoViewListener() {
            @Override
            public void onSurfaceCreated() {
                if (videoPtvViewListener != null) {
                    videoPtvViewListener.onSurfaceCreated(false);
                }
            }

            @Override
            public void onSurfaceChanged() {

            }

            @Override
            public void onSurfaceDestroyed() {
                if (videoPtvViewListener != null) {
                    videoPtvViewListener.onSurfaceDestroyed(false);
                }
            }
        });


        // Every tap is reported to the listener. Only an enabled, not-stopped remote view in
        // push-to-talk mode goes on to maximize.
        remoteVideoView.setOnClickListener(v -> {
            if (videoPtvViewListener != null) {
                videoPtvViewListener.onPreviewClicked(false);
            }

            if (enabledToggleRemote) {
                if (isRemotePreviewEnabled && !isRemotePreviewStopped) {
                    handleRemotePreviewClick();
                }
            }
        });

        addView(remoteVideoView, remoteVideoViewLayoutParams);
    }


    /**
     * Acts only on a tile-sized view. Taps on an already maximized view do nothing here; shrinking
     * goes through the toggle button or minimizeRemotePreview.
     */
    private void handleRemotePreviewClick() {
        // Handle clicks on the remote video view based on its current state
        if (!isRemotePreviewMaximized) {
            // remote preview is not maximized so we need to maximize it.

            if (videoPtvViewListener != null) {
                videoPtvViewListener.startRemotePreviewMaximized();
            }

            animateRemoteScaleUp();
        }
    }


    /**
     * Grows the tile to full size by scaling around its bottom-end pivot, then replaces the scale
     * with real MATCH_PARENT layout params. A 300x400 tile in a 1080x1920 layout scales by 3.6 and
     * 4.8. Clicks stay blocked until the end callback, so a second tap cannot start another
     * animation.
     */
    private void animateRemoteScaleUp() {

        /**
         * in case we are maximizing the remote video view, we will do it here.
         */

        remoteVideoView.setClickable(false);
        remoteVideoView.hideStroke();

        ScaleViewAnimation.animateScale(
                remoteVideoView,
                REMOTE_PREVIEW_MAXIMIZED_ANIMATION_DURATION,
                0,
                (float) maximizedWidth / previewWidth,
                (float) maximizedHeight / previewHeight,
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        inRemotePreviewMaximizedAnimation = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        inRemotePreviewMaximizedAnimation = false;

                        // After the animation the view is rebuilt at scale 1 with a full-size
                        // surface, so video renders at layout size instead of as a stretched tile.
                        Size calculatedFillVideoSize = calculateFillVideoSize(maximizedWidth, maximizedHeight);

                        remoteVideoView.setSurfaceViewSize(calculatedFillVideoSize.getWidth(), calculatedFillVideoSize.getHeight(), maximizedHeight, true);

                        remoteVideoView.getSurfaceView().setTranslationX(0); //no need for the surfaceView to be translated.

                        remoteVideoView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                        remoteVideoView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                        remoteVideoView.requestLayout();
                        remoteVideoView.setScaleX(1f);
                        remoteVideoView.setScaleY(1f);
                        remoteVideoView.setPivotX(isRtlLayout() ? 0 : maximizedWidth);
                        remoteVideoView.setPivotY(maximizedHeight);

                        remoteVideoView.updateTextStopMargin(true);


                        // The minimize button is created on the first maximize; later maximizes
                        // only make it visible again.
                        if (enabledToggleRemote) {
                            if (toggleRemotePreviewButton == null) {
                                initToggleRemotePreviewButton();
                            } else {
                                toggleRemotePreviewButton.setVisibility(VISIBLE);
                            }
                        }

                        // Removing the listeners keeps this Animator from calling back into them
                        // again.
                        animation.removeAllListeners();

                        isRemotePreviewMaximized = true;
                        inRemotePreviewMaximizedAnimation = false;
                        remoteVideoView.setClickable(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        inRemotePreviewMaximizedAnimation = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }
        );
    }

    /**
     * Reverse of animateRemoteScaleUp: the factors previewWidth/maximizedWidth and
     * previewHeight/maximizedHeight shrink the full view toward its pivot. The end callback then
     * restores tile layout params at scale 1. The minimize button is hidden before the animation
     * starts.
     */
    private void animateRemoteScaleDown() {


        if (remoteVideoView != null) {
            remoteVideoView.setClickable(false);
        }


        if (toggleRemotePreviewButton != null) {
            toggleRemotePreviewButton.setVisibility(GONE);
        }


        ScaleViewAnimation.animateScale(
                remoteVideoView,
                REMOTE_PREVIEW_MINIMIZED_ANIMATION_DURATION,
                0,
                (float) previewWidth / maximizedWidth,
                (float) previewHeight / maximizedHeight,
                new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (videoPtvViewListener != null) {
                            videoPtvViewListener.startRemotePreviewMinimized();
                        }

                        remoteVideoView.hideStroke();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isRemotePreviewMaximized = false;

                        // will set the layout params correct size.
                        remoteVideoView.getLayoutParams().width = previewWidth;
                        remoteVideoView.getLayoutParams().height = previewHeight;
                        remoteVideoView.requestLayout();

                        // need to set the scales back to normal.
                        remoteVideoView.setScaleX(1f);
                        remoteVideoView.setScaleY(1f);

                        // need to set Pivot to correct places
                        remoteVideoView.setPivotX(isRtlLayout() ? 0 : previewWidth);
                        remoteVideoView.setPivotY(previewHeight);

                        remoteVideoView.updateTextStopMargin(false);

                        // A remote feed that is still running is re-laid out as a visible tile. A
                        // stopped or disabled feed slides past the end edge instead, and the
                        // stored animator lets setPTVMode or togglePreview cancel that slide.
                        boolean isVideoViewNotStopped = isRemotePreviewEnabled && !isRemotePreviewStopped;

                        // checking and starting slide out - slide in, after going from maximized to preview mode
                        if (isVideoViewNotStopped) {

                            toggleRemotePreviewVisibility(isRemotePreviewEnabled, true, REMOTE_PREVIEW_MINIMIZED_ANIMATION_DURATION);

                        } else {
                            slideOutRemotePreviewAnimator =
                                    SlideAnimation.animateSlide(remoteVideoView, LOCAL_PREVIEW_TRANSLATION_X_ANIMATION_DURATION, 0, remotePreviewOffScreenX(), remotePreviewSlideOutAnimatorListener);
                        }

                        remoteVideoView.showWhiteStroke(); // default stroke
                        remoteVideoView.setClickable(true);
                        animation.removeAllListeners();


                        if (videoPtvViewListener != null) {
                            videoPtvViewListener.endRemotePreviewMinimized();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }
        );
    }


    /**
     * Shows or hides the local tile and camera button by scaling them to 1 or 0 and matching their
     * clickability. A show request is ignored while isLocalPreviewEnabled is false, so callers set
     * that flag first.
     */
    private void toggleLocalPreviewVisibility(boolean isEnabled, long animationDuration) {
        // Toggle the visibility of the local preview and change camera button
        if (!isEnabled) {

            ScaleViewAnimation.animateScale(localPreviewVideoView, animationDuration, 0, 0f, 0f, null);
            ScaleViewAnimation.animateScale(changeCameraButton, animationDuration, 0, 0f, 0f, null);

            localPreviewVideoView.setClickable(false);
            changeCameraButton.setClickable(false);
        } else {
            if (isLocalPreviewEnabled) {

                ScaleViewAnimation.animateScale(localPreviewVideoView, animationDuration, 0, 1f, 1f, null);
                ScaleViewAnimation.animateScale(changeCameraButton, animationDuration, 0, 1f, 1f, null);

                localPreviewVideoView.setClickable(true);
                changeCameraButton.setClickable(true);
            }
        }
    }

    /**
     * Rebuilds the remote view's layout, pivot and surface for either tile size or full size,
     * always anchored bottom-end, then scales it in place to 1 or 0. Resetting translationX to 0
     * brings a parked view back on-screen before the scale runs. As with the local variant,
     * showing requires isRemotePreviewEnabled.
     */
    private void toggleRemotePreviewVisibility(boolean isEnabled, boolean toPreviewSize, long animationDuration) {

        LayoutParams layoutParams;

        if (toPreviewSize) {
            layoutParams = new LayoutParams(previewWidth, previewHeight);
            remoteVideoView.setPivotX(isRtlLayout() ? 0 : previewWidth);
            remoteVideoView.setPivotY(previewHeight);

            Size calculatedFillVideoSize = calculateFillVideoSize(previewWidth, previewHeight);

            remoteVideoView.setSurfaceViewSize(calculatedFillVideoSize.getWidth(), calculatedFillVideoSize.getHeight(), 0, false);

            int surfaceViewTranslationX = previewWidth - calculatedFillVideoSize.getWidth();

            remoteVideoView.getSurfaceView().setTranslationX(surfaceViewTranslationX);
        } else {
            // The full-size branch takes its pivot and surface size from the maximized size
            // captured at the last layout pass and removes the surface shift.
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            remoteVideoView.setPivotX(isRtlLayout() ? 0 : maximizedWidth);
            remoteVideoView.setPivotY(maximizedHeight);

            Size calculatedFillVideoSize = calculateFillVideoSize(maximizedWidth, maximizedHeight);

            remoteVideoView.setSurfaceViewSize(calculatedFillVideoSize.getWidth(), calculatedFillVideoSize.getHeight(), maximizedHeight, true);

            int surfaceViewTranslationX = 0;

            remoteVideoView.getSurfaceView().setTranslationX(surfaceViewTranslationX);
        }

        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(ALIGN_PARENT_END);


        remoteVideoView.setLayoutParams(layoutParams);


        remoteVideoView.setTranslationX(0);

        if (!isEnabled) {
            ScaleViewAnimation.animateScale(remoteVideoView, animationDuration, 0, 0f, 0f, null);
            remoteVideoView.setClickable(false);
        } else {
            if (isRemotePreviewEnabled) {
                ScaleViewAnimation.animateScale(remoteVideoView, animationDuration, 0, 1f, 1f, null);
                remoteVideoView.setClickable(true);
            }
        }
    }


    /**
     * Interrupts the fade to the push-to-talk layout when the remote feed comes back. It cancels
     * the fade, clears its overlay, and shrinks the view if it is still maximized. It returns
     * without change when no fade is running.
     */
    private void stopAnimationRemoteToPttMode() {

        synchronized (animationRemoteToPttModeLock) {

            if (!isDuringAnimationRemoteToPttMode) {
                return;
            }

            if (animationRemoteToPttMode != null) {
                animationRemoteToPttMode.cancel();
                animationRemoteToPttMode = null;
                remoteVideoView.hideFadeAnimation(true);

                // remote preview was maximized on PTV mode so, need to minimize it back to preview size.
                if (isRemotePreviewMaximized) {
                    animateRemoteScaleDown();
                }
            }

            isDuringAnimationRemoteToPttMode = false;
        }
    }

    /**
     * Fades the remote view out and, when the fade ends, resizes it to a tile parked off-screen.
     * The end callback and stopAnimationRemoteToPttMode share one lock and one flag, so once the
     * flag is cleared a late end callback returns without resizing.
     */
    private void animationRemoteToPttMode() {
        // if we are on PTT Mode - we don't want remote preview to be in maximized format
        if (remoteVideoView == null) {
            return;
        }

        isDuringAnimationRemoteToPttMode = true;

        animationRemoteToPttMode = remoteVideoView.fadeOutAnimation(
                new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        synchronized (animationRemoteToPttModeLock) {

                            if (!isDuringAnimationRemoteToPttMode) {
                                return;
                            }

                            animationRemoteToPttMode = null;
                            remotePreviewToDefaultSize();

                            isDuringAnimationRemoteToPttMode = false;

                            animation.setAnimationListener(null);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                }
        );

        // A null animation means no fade was started, so the tile resize and off-screen parking
        // run right away under the same lock.
        if (animationRemoteToPttMode == null) {
            synchronized (animationRemoteToPttModeLock) {

                if (!isDuringAnimationRemoteToPttMode) {
                    return;
                }

                animationRemoteToPttMode = null;
                remotePreviewToDefaultSize();

                isDuringAnimationRemoteToPttMode = false;
            }
        }
    }

    /**
     * Gives the remote view tile geometry anchored bottom-end at once, without animation, and
     * parks it off-screen by remotePreviewOffScreenX so it can slide in later.
     */
    private void remotePreviewToDefaultSize() {
        Size calculatedFillVideoSize = calculateFillVideoSize(previewWidth, previewHeight);
        remoteVideoView.setSurfaceViewSize(calculatedFillVideoSize.getWidth(), calculatedFillVideoSize.getHeight(), 0, false);
        remoteVideoView.getSurfaceView().setTranslationX(previewWidth - calculatedFillVideoSize.getWidth());

        LayoutParams layoutParams = new LayoutParams(previewWidth, previewHeight);
        remoteVideoView.setPivotX(isRtlLayout() ? 0 : previewWidth);
        remoteVideoView.setPivotY(previewHeight);

        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(ALIGN_PARENT_END);


        remoteVideoView.setLayoutParams(layoutParams);

        remoteVideoView.setTranslationX(remotePreviewOffScreenX());

        isRemotePreviewMaximized = false;


        remoteVideoView.hideStroke();
        remoteVideoView.updateTextStopMargin(false);
    }


    /**
     * Cancelling first keeps at most one delayed hide pending, so repeated stop notifications
     * restart the 2000 ms wait rather than stacking hides.
     */
    private void disabledRemotePreviewWithDelay() {
        cancelDisabledRemotePreviewWithDelay();
        disabledRemotePreviewWithDelayHandler = new Handler();
        disabledRemotePreviewWithDelayHandler.postDelayed(disabledRemotePreviewWithDelayRunnable, remotePreviewDelayAnimation);
    }

    private void cancelDisabledRemotePreviewWithDelay() {
        if (disabledRemotePreviewWithDelayHandler != null) {
            disabledRemotePreviewWithDelayHandler.removeCallbacks(disabledRemotePreviewWithDelayRunnable);
        }
    }

    /**
     * Marks the slide-out as running from start to end, so togglePreview and setPTVMode know they
     * can cancel it; the end callback also drops the stored animator.
     */
    private Animator.AnimatorListener remotePreviewSlideOutAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            isDuringSlideOutRemotePreview = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            isDuringSlideOutRemotePreview = false;
            slideOutRemotePreviewAnimator = null;
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Fits the video's aspect ratio to the target box by fixing one side to the target. Landscape
     * example: 640x480 into 300x400 gives height 480/640*300 = 225, so 300x225. If the computed
     * side would overflow, the whole target is returned instead: 640x480 into 300x200 gives
     * 300x200. A square video (ratio 1) takes the portrait branch.
     */
    private Size calculateFillVideoSize(int targetWidth, int targetHeight) {
        float videoRatio = ((float) videoDimensions.getWidth()) / ((float) videoDimensions.getHeight());
        Size calculatedVideoSize;

        Boolean isVideoLandscape = videoRatio > 1;
        if (isVideoLandscape) {
            float newHeight = (videoDimensions.getHeight() / (float) videoDimensions.getWidth()) * targetWidth;
            if (newHeight > targetHeight) {
                calculatedVideoSize = new Size(targetWidth, targetHeight);
            } else {
                calculatedVideoSize = new Size(targetWidth, (int) newHeight);
            }
        } else {
            // vertical
            float newWidth = videoRatio * targetHeight;
            // Portrait example: 480x640 into 300x400 gives width 0.75*400 = 300, which is not
            // greater than 300, so the result is 300x400. Into 200x400 the width overflows and
            // 200x400 is returned.
            if (newWidth > targetWidth) {

                calculatedVideoSize = new Size(targetWidth, targetHeight);
            } else {
                calculatedVideoSize = new Size((int) newWidth, targetHeight);
            }
        }

        return calculatedVideoSize;
    }


    /**
     * Switches to the push-to-talk layout. It enables tap-to-maximize and shrinks an enabled
     * remote view, or fades a disabled one to a parked tile. It then hides the local tile with
     * togglePreview(true, false), which also creates any missing views, and hides the camera
     * button.
     */
    public void setPttMode() {
        setEnabledToggleRemote(true);
        ptvMode = false;
        if (isRemotePreviewEnabled) {
            animateRemoteScaleDown();
        } else {
            if (remoteVideoView != null) {
                animationRemoteToPttMode();
                remoteVideoView.showVideoStopped(false);
            }
        }

        togglePreview(true, false);
        if (changeCameraButton != null) {
            changeCameraButton.setVisibility(GONE);
        }

    }


    /**
     * Switches to the full-screen remote layout. It creates the remote view maximized if needed,
     * cancels any slide-out, and either animates an enabled view up or snaps a disabled one
     * straight to full size. It then marks the view maximized, disables toggling so taps cannot
     * shrink it, and shows the camera button.
     */
    public void setPTVMode() {
        ptvMode = true;
        if (toggleRemotePreviewButton != null) {
            toggleRemotePreviewButton.setVisibility(GONE);
        }
        if(remoteVideoView == null){
            initRemotePreviewVideoView(false);
        } else {
            Size calculatedFillVideoSize = calculateFillVideoSize(maximizedWidth, maximizedHeight);

            remoteVideoView.setSurfaceViewSize(calculatedFillVideoSize.getWidth(), calculatedFillVideoSize.getHeight(), maximizedHeight, true);

            int surfaceViewTranslationX = 0;

            remoteVideoView.getSurfaceView().setTranslationX(surfaceViewTranslationX);
        }
        remoteVideoView.showVideoStopped(false);
        // Otherwise a running slide-out would keep moving the view off-screen while it is being
        // maximized.
        if (slideOutRemotePreviewAnimator != null && isDuringSlideOutRemotePreview) {
            // if in slide out mode we want to stop it.
            // because we are in maximized mode.
            slideOutRemotePreviewAnimator.cancel();
        }


        // cancel animation regarding remote preview be in fadeOut if in ptt mode.
        remoteVideoView.hideFadeAnimation(isRemotePreviewEnabled);

        // Only a tile-sized view needs resizing. An enabled one animates up. A disabled one jumps
        // straight to full-size layout at scale 1 with its translation cleared, since it may be
        // parked off-screen.
        if (!isRemotePreviewMaximized) {
            // Check for rendering mode == remote preview is enabled.
            if (isRemotePreviewEnabled) {
                animateRemoteScaleUp();
            } else {
                remoteVideoView.hideStroke();
                remoteVideoView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                remoteVideoView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                remoteVideoView.requestLayout();
                remoteVideoView.setScaleX(1f);
                remoteVideoView.setScaleY(1f);
                remoteVideoView.setPivotX(isRtlLayout() ? 0 : maximizedWidth);
                remoteVideoView.setPivotY(maximizedHeight);
                remoteVideoView.setTranslationX(0);

                remoteVideoView.updateTextStopMargin(true);
            }
        }

        // Set here without waiting for the scale-up's end callback, so the delayed hide task
        // already sees a maximized view.
        isRemotePreviewMaximized = true;
        remoteVideoView.hideStroke();

        setEnabledToggleRemote(false);

        if (changeCameraButton != null) {
            changeCameraButton.setVisibility(VISIBLE);
        }
    }


    public void setIsDynamicViews(boolean isDynamicViews) {
        this.isDynamicViews = isDynamicViews;
    }

    public void setVideoPtvViewListener(VideoPtvViewListener videoPtvViewListener) {
        this.videoPtvViewListener = videoPtvViewListener;
    }

    public void setEnabledToggleRemote(boolean enabledToggleRemote) {
        this.enabledToggleRemote = enabledToggleRemote;
    }

    public void setRemotePtvOn(boolean ptvOn){
        this.isRemotePtvOn = ptvOn;
    }


    /**
     * Marks the remote feed as stopped, shows the stopped overlay, and schedules the delayed hide.
     * It does nothing before the remote view exists. Enabling the remote preview through
     * togglePreview cancels the pending hide.
     */
    public void setRemoteVideoStopped() {
        if (remoteVideoView == null) {
            return;
        }

        isRemotePreviewEnabled = false;
        isRemotePreviewStopped = true;

        remoteVideoView.showVideoStopped(true);

        disabledRemotePreviewWithDelay();
    }


    /**
     * Both accessors dereference views that exist only after togglePreview has run at least once
     * and before reset.
     */
    public TextureView getLocalPreviewTextureView() {
        return localPreviewVideoView.getTextureView();
    }

    public SurfaceHolder getRemoteSurfaceHolder() {
        return remoteVideoView.getSurfaceView().getHolder();
    }


    /**
     * Null-tolerant checks for whether each surface can accept frames; both return false before
     * the views are created or after reset.
     */
    public boolean getIsLocalPreviewSurfaceValid() {
        if (localPreviewVideoView == null) {
            return false;
        }

        return localPreviewVideoView.getTextureView().isAvailable();
    }

    public boolean getIsRemoteSurfaceValid() {
        if (remoteVideoView == null) {
            return false;
        }

        return remoteVideoView.getSurfaceView().getHolder().getSurface().isValid();
    }


    public boolean getIsRemotePtvIsOn(){
        return isRemotePtvOn;
    }

    public boolean getIsRemotePreviewMaximized() {
        return isRemotePreviewMaximized;
    }

    public boolean getIsRemotePreviewStopped() {
        return isRemotePreviewStopped;
    }

    /**
     * Synchronizes on this view, the same monitor reset holds while it removes the local tile.
     */
    public void toggleTimer(boolean show) {
        synchronized (VideoPttView.this) {
            if (localPreviewVideoView != null) {
                localPreviewVideoView.toggleTimer(show);
            }
        }
    }

    /**
     * Central entry point for showing or hiding either preview. The first call builds both views
     * hidden: the remote view at tile size scaled to 0, and the local tile hidden unless this call
     * enables it. Dynamic remote views show and hide by sliding past the end edge; non-dynamic
     * ones scale in place. The local tile hides by sliding past its start edge, scales up the
     * first time it is shown, and slides back in afterwards.
     */
    public void togglePreview(boolean isLocal, boolean isEnabled) {

        // will init preview size remote preview --> Default size remote preview.
        if (remoteVideoView == null) {
            initRemotePreviewVideoView(true);

            toggleRemotePreviewVisibility(false, true, 0);
        }

        // update and init the local preview view, and set visibility status - via animation.
        if (localPreviewVideoView == null) {
            initLocalPreviewVideoView();
            if (!isLocal || !isEnabled) {
                toggleLocalPreviewVisibility(false, 0);
            }
        }


        // The local timer is hidden on every call; toggleTimer shows it again.
        localPreviewVideoView.toggleTimer(false);




        if (!isLocal) {
            // @remote
            isRemotePreviewEnabled = isEnabled;

            if (isRemotePreviewEnabled) {
                // apply to make sure remote stop / disabled text / etc are not showed anymore
                // before render remote preview video.
                remoteVideoView.hideFadeAnimation(true);

                // remove from the async queue - disabling the remote preview.
                cancelDisabledRemotePreviewWithDelay();

                isRemotePreviewStopped = false;
                remoteVideoView.showVideoStopped(false);

                // An interrupted fade is handled entirely by stopAnimationRemoteToPttMode, so the
                // slide-in below is skipped.
                if (isDynamicViews) {
                    // we are during animation to ptt mode from remote preview maximized
                    if (isDuringAnimationRemoteToPttMode) {
                        // stop the animation and render remote preview if needed.
                        stopAnimationRemoteToPttMode();
                        return;
                    }

                    // show remote preview view
                    boolean wasParkedOffScreen = remoteVideoView.getTranslationX() != 0;
                    // wasParkedOffScreen is read before this call because
                    // toggleRemotePreviewVisibility resets the translation to 0. A non-zero value
                    // means the view was parked off-screen and must slide back in rather than
                    // appear in place.
                    toggleRemotePreviewVisibility(true, !isRemotePreviewMaximized, 0);

                    synchronized (slideOutRemotePreviewLock) {
                        // we are during slideOut Remote preview - need to cancel the the slideOut
                        // and render remote preview.
                        if (slideOutRemotePreviewAnimator != null && isDuringSlideOutRemotePreview) {
                            // Cancelling and restarting from the fully off-screen position makes
                            // the slide-in always start from the same place, whatever point the
                            // slide-out had reached.
                            slideOutRemotePreviewAnimator.cancel();

                            // Slide in the preview
                            remoteVideoView.setTranslationX(remotePreviewOffScreenX());

                            SlideAnimation.animateSlide(remoteVideoView, LOCAL_PREVIEW_TRANSLATION_X_ANIMATION_DURATION, 0, 0, null);
                        } else {
                            if (wasParkedOffScreen) {
                                remoteVideoView.setTranslationX(remotePreviewOffScreenX());

                                SlideAnimation.animateSlide(remoteVideoView, LOCAL_PREVIEW_TRANSLATION_X_ANIMATION_DURATION, 0, 0, null);
                            }
                        }
                    }

                    remoteVideoView.setClickable(true);

                } else {
                    // Non-dynamic layouts show the remote view at full size with a scale-up.
                    toggleRemotePreviewVisibility(true, false, REMOTE_PREVIEW_MAXIMIZED_ANIMATION_DURATION);
                }

            } else {
                // remote preview should be DISABLED


                if (isDynamicViews) {

                    // In dynamic mode, disabling the remote view only acts while toggling is
                    // enabled; in the full-screen layout the request leaves the view untouched.
                    if(enabledToggleRemote){

                        // if this is maximized or now is animating to maximized. just animate scaleDown
                        if (isRemotePreviewMaximized || inRemotePreviewMaximizedAnimation) {
                            // A view that is maximized or still growing is shrunk.
                            // animateRemoteScaleDown then slides it away, because
                            // isRemotePreviewEnabled is already false.
                            animateRemoteScaleDown();
                        } else {
                            slideOutRemotePreviewAnimator =
                                    SlideAnimation.animateSlide(remoteVideoView, LOCAL_PREVIEW_TRANSLATION_X_ANIMATION_DURATION, 0, remotePreviewOffScreenX(), remotePreviewSlideOutAnimatorListener);
                        }
                    }

                } else {
                    // Non-dynamic layouts hide by scaling the tile-sized view to 0 in place.
                    toggleRemotePreviewVisibility(false, true, REMOTE_PREVIEW_MAXIMIZED_ANIMATION_DURATION);
                }
            }
        } else {
            // @local ("Me")
            isLocalPreviewEnabled = isEnabled;

            if (!isEnabled) {
                // hide my local preview

                ScaleViewAnimation.animateScale(changeCameraButton, REMOTE_PREVIEW_MINIMIZED_ANIMATION_DURATION, 0, 0f, 0f, null);


                // Slides the tile 50 pixels further than its own width toward the start edge
                // (positive under RTL), for example -350 for a 300-pixel tile, so it fully clears
                // the screen edge.
                SlideAnimation.animateSlide(localPreviewVideoView, LOCAL_PREVIEW_TRANSLATION_X_ANIMATION_DURATION, 0, getLayoutDirection() == LAYOUT_DIRECTION_RTL ? previewWidth + 50 : -(previewWidth + 50), null);
            } else {
                // Activate the local video preview.
                if (!isDynamicViews) {
                    toggleLocalPreviewVisibility(true, REMOTE_PREVIEW_MINIMIZED_ANIMATION_DURATION);
                } else {
                    // if the local preview was never shown yet, animate scale up,
                    // otherwise slide it back in.
                    if (!isLocalPreviewAlreadyEnabled) {
                        toggleLocalPreviewVisibility(true, REMOTE_PREVIEW_MINIMIZED_ANIMATION_DURATION);
                        isLocalPreviewAlreadyEnabled = true;
                    } else {

                        // Restores the camera button's scale and slides the tile back to
                        // translation 0, undoing the hide above.
                        ScaleViewAnimation.animateScale(changeCameraButton, 0, LOCAL_PREVIEW_CHANGE_CAMERA_TRANSLATION_X_ANIMATION, 1f, 1f, null);
                        SlideAnimation.animateSlide(localPreviewVideoView, LOCAL_PREVIEW_TRANSLATION_X_ANIMATION_DURATION, 0, 0, null);
                    }
                }
            }
        }
    }

    /**
     * Must be called before togglePreview or either mode setter, because every view size is
     * derived from it; a later change only affects sizes computed after it.
     */
    public void setVideoDimensions(Size videoDimensions) {
        this.videoDimensions = videoDimensions;
    }

    /**
     * The X translation that parks the remote preview just past the screen edge it is aligned to.
     */
    private int remotePreviewOffScreenX() {
        // For a 300-pixel tile this is 300 in LTR and -300 in RTL, moving the end-aligned view by
        // exactly its width.
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL ? -(previewWidth) : previewWidth;
    }

    /**
     * Pivot choices use this context-based check from OrientationHelper, while the translation
     * helpers use this view's own layout direction.
     */
    private boolean isRtlLayout() {
        // Determine if the layout is RTL
        return OrientationHelper.isRtlLayout(getContext());
    }

    /**
     * Public shortcut to the minimize animation, honoured only while toggling is enabled.
     */
    public void minimizeRemotePreview() {
        if (enabledToggleRemote) {
            animateRemoteScaleDown();
        }
    }

    /**
     * Snaps the remote view, without animation, to a white-stroked tile parked off-screen and
     * hides the minimize button. It does nothing before the remote view exists.
     */
    public void hideRemotePreview() {
        if (remoteVideoView == null) {
            return;
        }

        Size calculatedFillVideoSize = calculateFillVideoSize(previewWidth, previewHeight);
        remoteVideoView.setSurfaceViewSize(calculatedFillVideoSize.getWidth(), calculatedFillVideoSize.getHeight(), 0, false);
        remoteVideoView.getSurfaceView().setTranslationX(previewWidth - calculatedFillVideoSize.getWidth());

        if (toggleRemotePreviewButton != null) {
            toggleRemotePreviewButton.setVisibility(GONE);
        }
        isRemotePreviewMaximized = false;


        remoteVideoView.getLayoutParams().width = previewWidth;
        remoteVideoView.getLayoutParams().height = previewHeight;
        remoteVideoView.requestLayout();
        remoteVideoView.setScaleX(1f);
        remoteVideoView.setScaleY(1f);
        remoteVideoView.setPivotX(isRtlLayout() ? 0 : previewWidth);
        remoteVideoView.setPivotY(previewHeight);

        remoteVideoView.updateTextStopMargin(false);

        remoteVideoView.setTranslationX(remotePreviewOffScreenX());

        remoteVideoView.showWhiteStroke();
        remoteVideoView.setClickable(true);
    }

    /**
     * Clears the preview flags and removes all child views, so the next togglePreview rebuilds
     * them from scratch. ptvMode, enabledToggleRemote, isRemotePreviewStopped and the video size
     * are left as they were.
     */
    public void reset() {
        isRemotePreviewMaximized = false;
        inRemotePreviewMaximizedAnimation = false;

        isLocalPreviewEnabled = false;
        isRemotePreviewEnabled = false;
        isDynamicViews = false;
        isLocalPreviewAlreadyEnabled = false;

        synchronized (VideoPttView.this) {
            if (localPreviewVideoView != null) {
                removeView(localPreviewVideoView);
                removeView(toggleRemotePreviewButton);
                localPreviewVideoView.removeAllViews();
                localPreviewVideoView = null;
                toggleRemotePreviewButton = null;
            }
        }


        if (remoteVideoView != null) {
            removeView(remoteVideoView);
            remoteVideoView = null;
        }

        if (changeCameraButton != null) {
            removeView(changeCameraButton);
            changeCameraButton = null;
        }
    }

    /**
     * Outward callbacks. In the surface and click callbacks the boolean is true for the local tile
     * and false for the remote view. startRemotePreviewMaximized fires only before a tap-triggered
     * maximize, while the minimized pair brackets every scale-down.
     */
    public interface VideoPtvViewListener {
        void onChangeCameraClicked();

        void onSurfaceCreated(boolean isLocalPreview);

        void onSurfaceDestroyed(boolean isLocalPreview);

        void onPreviewClicked(boolean isLocalPreview);

        void startRemotePreviewMaximized();

        void startRemotePreviewMinimized();

        void endRemotePreviewMinimized();
    }


    /**
     * Records this layout's measured size as the maximized size on every global layout pass, so
     * full-screen geometry follows each re-layout.
     */
    private ViewTreeObserver.OnGlobalLayoutListener viewTreeObserverOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            maximizedWidth = VideoPttView.this.getMeasuredWidth();
            maximizedHeight = VideoPttView.this.getMeasuredHeight();
        }
    };
}
