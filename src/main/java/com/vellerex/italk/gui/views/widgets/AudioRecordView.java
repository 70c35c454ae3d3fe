package com.vellerex.italk.gui.views.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.vellerex.italk.databinding.RecordingLayoutBinding;
import com.vellerex.italk.gui.views.helpers.OrientationHelper;
import com.vellerex.italk.gui.views.helpers.StringHelper;

/**
 * The send / voice message button of the chat input (recording_layout). With an empty message it
 * is a microphone: holding it records, releasing it sends the record, sliding it towards the start
 * of the line deletes the record and sliding it up locks the recording so the finger can be
 * lifted. While locked, the send button ends the record and the cancel text deletes it. With text
 * in the message it is a send button. The recording itself is done by the listener.
 */
public class AudioRecordView extends FrameLayout {

    public interface RecordingListener {
        void onRecordingStarted();

        void onRecordingLocked();

        /**
         * The record is done and should be sent.
         */
        void onRecordingCompleted();

        /**
         * The record should be deleted. deleteAnimationDone is false while the delete animation
         * still runs; onDeleteAnimationFinished follows it. keepMessageText false means the
         * message input is to come back only after the animation.
         */
        void onRecordingCanceled(boolean deleteAnimationDone, boolean keepMessageText);

        void onSendMessageClick();

        /**
         * Called when the watched message text turns empty or non-empty.
         */
        void onEditTextEmpty(boolean isEmpty);

        void onDeleteAnimationFinished();
    }

    private static final float CANCEL_SLIDE_DISTANCE_DP = 120;
    private static final float LOCK_SLIDE_DISTANCE_DP = 90;
    private static final long DELETE_ANIMATION_STEP_MS = 250;

    private RecordingLayoutBinding binding;
    private RecordingListener recordingListener;

    private boolean isRecording = false;
    private boolean isLocked = false;
    private boolean isRecordingDisabled = false;
    private boolean isMessageTextEmpty = true;

    private float firstTouchX;
    private float firstTouchY;
    private float cancelSlideDistance;
    private float lockSlideDistance;

    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private int recordingSeconds;
    private final Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            recordingSeconds++;
            binding.textViewTime.setText(StringHelper.convertSecondsToString(recordingSeconds));
            timerHandler.postDelayed(this, 1000);
        }
    };

    public AudioRecordView(Context context) {
        super(context);
        init();
    }

    public AudioRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        binding = RecordingLayoutBinding.inflate(LayoutInflater.from(getContext()), this, true);

        cancelSlideDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CANCEL_SLIDE_DISTANCE_DP, getResources().getDisplayMetrics());
        lockSlideDistance = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LOCK_SLIDE_DISTANCE_DP, getResources().getDisplayMetrics());

        showIdleState();

        binding.imageViewAudio.setOnTouchListener((view, event) -> onAudioButtonTouch(event));
        binding.imageViewSend.setOnClickListener(view -> onSendButtonClick());
        binding.textViewCancel.setOnClickListener(view -> {
            if (isRecording) {
                cancelWithDeleteAnimation();
            }
        });
    }

    public void setRecordingListener(RecordingListener recordingListener) {
        this.recordingListener = recordingListener;
    }

    /**
     * A disabled microphone is dimmed and does not record. The send button is not affected.
     */
    public void setRecordingDisableState(boolean isDisabled) {
        isRecordingDisabled = isDisabled;
        binding.imageViewAudio.setAlpha(isDisabled ? 0.5f : 1f);
    }

    /**
     * Enables or disables both the microphone and the send button.
     */
    public void setEnabledMode(boolean isEnabled) {
        binding.imageViewAudio.setEnabled(isEnabled);
        binding.imageViewSend.setEnabled(isEnabled);
    }

    /**
     * Watches the message text: the microphone shows while it is empty and the send button while
     * it is not, and the listener hears each change between the two.
     */
    public void registerToTextChangedListener(EditText editText) {
        if (editText == null) return;

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean isEmpty = s == null || s.toString().trim().isEmpty();
                if (isEmpty == isMessageTextEmpty) return;

                isMessageTextEmpty = isEmpty;
                if (!isRecording) {
                    showIdleState();
                }
                if (recordingListener != null) {
                    recordingListener.onEditTextEmpty(isEmpty);
                }
            }
        });
    }

    /**
     * The recorder has reached the size limit: the record ends as if the user had released it.
     */
    public void stopRecordOnMaxFileSize() {
        if (isRecording) {
            completeRecording();
        }
    }

    /**
     * Ends a recording on the view only. The listener is not called; the caller deletes the
     * record itself.
     */
    public void cancelRecord() {
        stopTimer();
        isRecording = false;
        isLocked = false;
        binding.dustinCover.animate().cancel();
        binding.dustinCover.setRotation(0f);
        showIdleState();
    }

    private boolean onAudioButtonTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isRecordingDisabled || !binding.imageViewAudio.isEnabled() || isRecording) {
                    return false;
                }
                firstTouchX = event.getRawX();
                firstTouchY = event.getRawY();
                startRecording();
                return true;

            case MotionEvent.ACTION_MOVE:
                if (!isRecording || isLocked) {
                    return true;
                }
                // Towards the start of the line is left, or right in a right-to-left layout.
                float slideX = event.getRawX() - firstTouchX;
                float cancelDistance = OrientationHelper.isRtlLayout(getContext()) ? slideX : -slideX;
                float lockDistance = firstTouchY - event.getRawY();

                if (cancelDistance > cancelSlideDistance) {
                    cancelWithDeleteAnimation();
                } else if (lockDistance > lockSlideDistance) {
                    lockRecording();
                } else {
                    binding.imageAudio.setTranslationX(cancelDistance > 0 ? slideX : 0);
                }
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isRecording && !isLocked) {
                    completeRecording();
                }
                return true;

            default:
                return true;
        }
    }

    private void onSendButtonClick() {
        if (isRecording && isLocked) {
            completeRecording();
            return;
        }
        if (recordingListener != null) {
            recordingListener.onSendMessageClick();
        }
    }

    private void startRecording() {
        isRecording = true;
        isLocked = false;

        recordingSeconds = 0;
        binding.textViewTime.setText(StringHelper.convertSecondsToString(recordingSeconds));
        binding.recording.setVisibility(VISIBLE);
        binding.layoutSlideCancel.setVisibility(VISIBLE);
        binding.layoutLock.setVisibility(VISIBLE);
        timerHandler.postDelayed(timerRunnable, 1000);

        if (recordingListener != null) {
            recordingListener.onRecordingStarted();
        }
    }

    private void lockRecording() {
        isLocked = true;

        binding.imageAudio.setTranslationX(0);
        binding.layoutLock.setVisibility(GONE);
        binding.layoutSlideCancel.setVisibility(GONE);
        binding.textViewCancel.setVisibility(VISIBLE);
        binding.imageAudio.setVisibility(GONE);
        binding.imageSend.setVisibility(VISIBLE);

        if (recordingListener != null) {
            recordingListener.onRecordingLocked();
        }
    }

    private void completeRecording() {
        stopTimer();
        isRecording = false;
        isLocked = false;
        showIdleState();

        if (recordingListener != null) {
            recordingListener.onRecordingCompleted();
        }
    }

    /**
     * The listener deletes the record at once; the trash can then opens and closes its lid, and
     * onDeleteAnimationFinished follows.
     */
    private void cancelWithDeleteAnimation() {
        stopTimer();
        isRecording = false;
        isLocked = false;

        binding.imageAudio.setTranslationX(0);
        binding.recording.setVisibility(GONE);
        binding.layoutSlideCancel.setVisibility(GONE);
        binding.layoutLock.setVisibility(GONE);
        binding.textViewCancel.setVisibility(GONE);
        binding.linearLayoutDeleteShadow.setVisibility(VISIBLE);
        binding.layoutDustin.setVisibility(VISIBLE);

        if (recordingListener != null) {
            recordingListener.onRecordingCanceled(false, false);
        }

        binding.dustinCover.animate().rotation(-60f).setDuration(DELETE_ANIMATION_STEP_MS).withEndAction(() ->
                binding.dustinCover.animate().rotation(0f).setDuration(DELETE_ANIMATION_STEP_MS).withEndAction(() -> {
                    showIdleState();
                    if (recordingListener != null) {
                        recordingListener.onDeleteAnimationFinished();
                    }
                }).start()
        ).start();
    }

    private void stopTimer() {
        timerHandler.removeCallbacks(timerRunnable);
    }

    /**
     * Not recording: only the microphone (empty message) or the send button (some text) shows.
     */
    private void showIdleState() {
        binding.imageAudio.setTranslationX(0);
        binding.imageAudio.setVisibility(isMessageTextEmpty ? VISIBLE : GONE);
        binding.imageSend.setVisibility(isMessageTextEmpty ? GONE : VISIBLE);
        binding.recording.setVisibility(GONE);
        binding.layoutSlideCancel.setVisibility(GONE);
        binding.layoutLock.setVisibility(GONE);
        binding.textViewCancel.setVisibility(GONE);
        binding.linearLayoutDeleteShadow.setVisibility(GONE);
        binding.layoutDustin.setVisibility(GONE);
    }
}
