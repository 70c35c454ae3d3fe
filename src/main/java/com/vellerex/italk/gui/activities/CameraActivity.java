/*
 * Runs a full-screen capture screen around a CameraFragment. A short press on the record button
 * takes a photo; a long press records video while a Timer counts seconds, and releasing stops it.
 * afterViews needs the views and the conversation id and message set first, because it builds the
 * fragment and shifts the button bar. onResume attaches the click listeners and onPause removes
 * them. The Timer thread increments videoRecordSeconds while the UI resets and shows it. Each
 * finished photo or video goes back to the caller through setResult with an attachment type and a
 * file path, then the activity finishes.
 */
package com.vellerex.italk.gui.activities;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.fragments.CameraFragment;
import com.vellerex.italk.gui.fragments.CameraFragment_;
import com.vellerex.italk.gui.managers.ChatManager;
import com.vellerex.italk.gui.views.helpers.WindowManagerHelper;
import com.vellerex.italk.gui.views.widgets.CameraRecordButton;
import com.pelberen.sdk.common.ImageWrapper;
import com.pelberen.sdk.models.chat.ChatAttachmentType;

import java.util.Timer;
import java.util.TimerTask;

public class CameraActivity
        extends AppCompatActivity
        implements CameraRecordButton.CameraButtonClickListener, CameraFragment.CameraFragmentListener {

    /**
     * Starts at 1, which matches the flash_on icon, and onFlashClick cycles it through 3 and 0
     * back to 1.
     */
    private int flashState = 1;

    private CameraFragment cameraFragment;

    /**
     * The field is volatile for reads, and increments and resets also lock on the activity because
     * ++ is not atomic.
     */
    private volatile long videoRecordSeconds = 0;

    /**
     * Each recording gets a new Timer, since a cancelled Timer cannot schedule again.
     */
    private Timer videoTimer;

    ImageView imageViewClose;

    ImageView imageViewFlash;

    TextView textViewRecordVideoTime;

    View relativeLayoutVideoRecordTime;

    CameraRecordButton cameraRecordButton;

    TextView textViewCamera;

    ImageView imageViewChangeCamera;

    RelativeLayout relativeLayoutButtonPart;

    ChatManager chatManager;

    public void afterViews(){
        setFullScreen();
        initCameraFragment();
        initSendPartMargin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners live only between onResume and onPause, so clicks are ignored while the
        // activity is in the background.
        imageViewClose.setOnClickListener(view-> finish());
        imageViewFlash.setOnClickListener(view -> onFlashClick());
        cameraRecordButton.setCameraButtonClickListener(this);
        imageViewChangeCamera.setOnClickListener(view-> changeCamera());
    }

    @Override
    protected void onPause() {
        super.onPause();
        imageViewClose.setOnClickListener(null);
        imageViewFlash.setOnClickListener(null);
        cameraRecordButton.setCameraButtonClickListener(null);
        imageViewChangeCamera.setOnClickListener(null);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the Timer so no tick updates the views after destruction.
        if (this.videoTimer != null) {
            this.videoTimer.cancel();
        }
        super.onDestroy();
    }

    private void initSendPartMargin() {
        if (WindowManagerHelper.hasSoftKeys(this)) {
            // getIdentifier returns 0 when no such dimen exists, hence the > 0 check. The margin
            // is added rather than set, so this must run only once per layout.
            int buttonPartPaddingId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (buttonPartPaddingId > 0) {
                int navigationBarPadding = getResources().getDimensionPixelSize(buttonPartPaddingId);
                // This cast requires the button bar's parent to be a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayoutButtonPart.getLayoutParams();
                layoutParams.bottomMargin += navigationBarPadding;
                relativeLayoutButtonPart.setLayoutParams(layoutParams);
                relativeLayoutButtonPart.requestLayout();
            }
        }
    }

    private void startRecordVideo() {
        this.videoTimer = new Timer();
        TimerTask callTimeTimerTask = new DurationCallTime();
        // With delay 0 and period 1000 ms, the first tick runs at once, so the display shows 00:01
        // at start and 00:02 a second later.
        videoTimer.schedule(callTimeTimerTask, 0, 1000);
        cameraFragment.startRecordingVideo();
    }

    private void stopRecordVideo() {
        if (this.videoTimer != null) {
            this.videoTimer.cancel();
        }
        synchronized (this) {
            videoRecordSeconds = 0;
        }
        cameraFragment.stopRecordingVideo();
    }

    private void changeCamera(){
        int facing = cameraFragment.getFacing();
        // Facing 1 switches to 0, and any other value switches to 1.
        cameraFragment.setFacing(facing == 1 ? 0 : 1);
    }

    private void initCameraFragment() {
        // Reads chatConversationId and message, so extras must already be injected.
        cameraFragment =  CameraFragment_.builder().chatConversationId(chatConversationId).message(message).build();
        cameraFragment.setCameraFragmentListener(this);
        getFragmentManager().beginTransaction().replace(R.id.container, cameraFragment).commit();
        if (!cameraFragment.isFacingSupported()) {
            imageViewChangeCamera.setVisibility(View.GONE);
        }
        if (!cameraFragment.isFlashSupported()) {
            imageViewFlash.setVisibility(View.GONE);
        }
    }

    /**
     * Each time is pressed, the flash state are changed and the icon is updated
     */
    private void onFlashClick() {
        // A value other than 0, 1 or 3 matches no case and changes nothing, but setFlash still
        // receives it.
        switch (flashState) {
            case 0:
                flashState = 1;
                imageViewFlash.setImageResource(R.drawable.flash_on);
                break;
            case 1:
                flashState = 3;
                imageViewFlash.setImageResource(R.drawable.flash_auto);
                break;
            case 3:
                flashState = 0;
                imageViewFlash.setImageResource(R.drawable.flash_off);
                break;
        }
        cameraFragment.setFlash(flashState);
    }

    private void setFullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION |
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onShortClick() {
        cameraFragment.takePicture();
    }

    @Override
    public void onLongClick() {
        startRecordVideo();
        relativeLayoutVideoRecordTime.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReleaseLongClick() {
        stopRecordVideo();
        relativeLayoutVideoRecordTime.setVisibility(View.GONE);
    }

    @Override
    public void onMaxVideoSize() {
        // Gives the same timer and counter reset as stopRecordVideo, but it does not call
        // cameraFragment.stopRecordingVideo.
        if (this.videoTimer != null) {
            this.videoTimer.cancel();
        }
        synchronized (this) {
            videoRecordSeconds = 0;
        }
        hideRelativeLayoutVideoRecordTime();
    }

    class DurationCallTime extends TimerTask {

        @Override
        public void run() {
            synchronized (CameraActivity.this) {
                // The count goes up under the lock, and the display update then runs outside it.
                videoRecordSeconds++;
            }
            updateVideoTime();
        }
    }

    /**
     * Reads the counter without the lock; 75 seconds shows as 01:15. It touches a view, so it must
     * run on the UI thread.
     */
    protected void updateVideoTime() {
        // minutes:seconds of the running recording
        textViewRecordVideoTime.setText(String.format("%02d:%02d",videoRecordSeconds/60, videoRecordSeconds%60));
    }

    protected void hideRelativeLayoutVideoRecordTime() {
        relativeLayoutVideoRecordTime.setVisibility(View.GONE);
    }

    String chatConversationId;
    String message;
    String attachedMessageId;

    @Override
    public void showVideo(String videoPath) {
        // A null path leaves the activity open with no result set.
        if (videoPath == null) {
            return;
        }

        Intent videoIntent = new Intent();
        videoIntent.putExtra("chatAttachmentType", ChatAttachmentType.mp4.get());
        videoIntent.putExtra("previewFilePath", videoPath);
        setResult(RESULT_OK, videoIntent);
        finish();

    }

    @Override
    public void writeImageToStorage(ImageWrapper image) {
        if (image == null) {
            return;
        }

        String imagePath = chatManager.writeImageToInternalStorage(image, ChatAttachmentType.jpg);
        // If writing the image fails, the activity stays open without a result.
        if (imagePath == null) {
            return;
        }

        Intent imageIntent = new Intent();
        imageIntent.putExtra("chatAttachmentType", ChatAttachmentType.jpg.get());
        imageIntent.putExtra("previewFilePath", imagePath);
        setResult(RESULT_OK, imageIntent);
        finish();
    }
}
