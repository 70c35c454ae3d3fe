/*
 * Shows a remote camera stream for one contact and manages overlay controls on top of it.
 * afterView runs once the views are bound: it installs a touch handler that toggles the hidePart
 * overlay, hooks the surface callback and asks VoiceManager to render contactId into the remote
 * surface holder. Overlay state lives in isControlsHide, which changes only when a fade animation
 * ends. The camera is closed through VoiceManager on pause, on destroy, when the end button is
 * pressed and when a UICamerasRemovedEvent lists this contact; the end button and the removal
 * event also navigate back.
 */
package com.vellerex.italk.gui.fragments;

import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.events.UICamerasRemovedEvent;
import com.vellerex.italk.gui.managers.AddressBookManager;
import com.vellerex.italk.gui.managers.VoiceManager;
import com.vellerex.italk.gui.views.helpers.RemoveContactDialogHelper;
import com.vellerex.italk.gui.views.widgets.AppSurfaceView;
import com.vellerex.italk.iTalkApp;
import com.pelberen.sdk.models.contacts.Camera;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraCallFragment extends BaseFragment {
    public static final String TAG = CameraCallFragment.class.getCanonicalName();

    // for remote surface view
    private SurfaceHolder remoteHolder = null;

    /**
     * Pixel sizes for the remove-contact dialog, filled from dimension resources in
     * CameraCallFragment_ during onCreate.
     */
    int dialog_remove_contact_width;
    int dialog_remove_contact_height;
    int dialog_remove_contact_text_padding;
    int dialog_remove_contact_text_line_space;
    int dialog_remove_contact_text_height;
    String contactId;
    String displayName;
    /**
     * Decides the back navigation after the end button is pressed; it is passed unchanged to
     * onBackPressed.
     */
    boolean isOpenFromMap = false;

    AppSurfaceView surfaceViewRemote = null;
    View viewTouchPart;

    View hidePart;

    Button buttonEndCall;

    VoiceManager voiceManager;

    AddressBookManager addressBookManager;

    RemoveContactDialogHelper removeContactDialogHelper;

    /**
     * Becomes true only after a fade-out finishes and false only after a fade-in finishes; while
     * an animation runs it still holds the old state.
     */
    private boolean isControlsHide;

    protected void afterView() {
        // Only ACTION_DOWN toggles the overlay. Returning true consumes every event, so the view's
        // own touch handling does not run.
        viewTouchPart.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                if (isControlsHide) {
                    showLayout();
                } else if (!isControlsHide) {
                    // Hiding waits 800 ms and then fades for 800 ms, so the controls vanish about
                    // 1.6 s after the tap, while showing starts at once.
                    hideLayout(800);
                }
            }
            return true;
        });
        remoteHolder = surfaceViewRemote.getHolder();
        // The callback is added before connecting, so a surface created or destroyed later
        // reconnects or disconnects the stream.
        remoteHolder.addCallback(mSurfaceCallback);

        surfaceViewRemote.setZOrderMediaOverlay(true);
        voiceManager.connectRemoteSurface(contactId, remoteHolder);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Controls start visible on each resume, begin fading out after 1000 ms and are gone 800
        // ms later.
        hideLayout(1000);
        // The click listener is set here and cleared in onPause, so the button reacts only while
        // the fragment is resumed.
        buttonEndCall.setOnClickListener(v -> onEndCallButtonClicked());
    }

    @Override
    public void onPause() {
        super.onPause();
        closeCamera();
        buttonEndCall.setOnClickListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeCamera();
    }

    private void hideLayout(long delayTime) {
        // The flag is read when the delay expires, so a pending hide that finds the overlay
        // already hidden does nothing.
        new Handler().postDelayed(() -> {
            if (!isControlsHide) {
                fadeOutAnimation(hidePart);
            }
        }, delayTime);
    }

    private void showLayout() {
        // Guard that skips showing an overlay that is not hidden.
        if (!isControlsHide) {
            return;
        }
        fadeAnimation(hidePart);
    }

    private void fadeAnimation(final View v) {
        if (v == null) {
            return;
        }

        Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
        fadeIn.setDuration(800);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The view becomes visible at the start so the fade-in is drawn; the flag flips
                // only at the end.
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isControlsHide = false;
            }
        });

        v.startAnimation(fadeIn);
    }

    private void fadeOutAnimation(final View v) {
        // getActivity is null once the fragment is detached, for example when a delayed hide fires
        // after leaving, and loading the animation needs a context.
        if (v == null || getActivity() == null) {
            return;
        }
        Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fadeout);
        fadeOut.setDuration(800);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE at the end keeps the view hidden after the animation; only now does
                // isControlsHide become true.
                v.setVisibility(View.GONE);
                isControlsHide = true;
            }

        });
        v.startAnimation(fadeOut);
    }

    /**
     * surface callback
     */
    SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(final SurfaceHolder surfaceHolder) {
            // Only the remote holder triggers a reconnect; other holders are ignored.
            if (surfaceHolder == remoteHolder) {
                voiceManager.connectRemoteSurface(contactId, remoteHolder);
            }
        }

        @Override
        public void surfaceDestroyed(final SurfaceHolder surfaceHolder) {
            Log.i(TAG, "surface Destroyed " + surfaceHolder);

            if (surfaceHolder == remoteHolder) {
                Log.i(TAG, "remote surface Destroyed");
                // Releases the Surface before telling VoiceManager to stop rendering into it.
                remoteHolder.getSurface().release();

                voiceManager.disconnectRemoteSurface(contactId);
            } else {
                Log.e(TAG, "surface Destroyed unexpected handler");
            }
        }

        @Override
        public void surfaceChanged(final SurfaceHolder holder, int format, final int width, final int height) {
        }
    };

    private void onEndCallButtonClicked() {
        closeCamera();
        onBackPressed(isOpenFromMap);
    }

    private void closeCamera() {
        // VoiceManager reports failure as false, which shows a short toast; success is silent.
        boolean result = voiceManager.closeCamera(contactId);

        if (!result) {
            Toast.makeText(iTalkApp.getContext(), R.string.call_drop_failed, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showRemoveContactDialog(String contactName) {
        // Confirming the dialog navigates back with false.
        removeContactDialogHelper.showRemoveContactDialog(getContext(), contactName, (dialog, which) -> {
            onBackPressed(false);
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UICamerasRemovedEvent event) {
        // A matching id shows the camera's display name in a long toast, closes the camera and
        // leaves the screen; cameras that do not match are skipped.
        for (Camera camera : event.getRemovedCameras()) {
            // equals is called on the camera id, so a null contactId never matches.
            if (camera.getId().equals(contactId)) {
                String format = getString(R.string.remove_user_message);
                String message = String.format(format, camera.getDisplayName());
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                closeCamera();
                onBackPressed(false);
            }
        }
    }
}
