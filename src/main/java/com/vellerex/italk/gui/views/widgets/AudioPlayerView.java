/*
 * Inline audio player made of a play/pause button, a seek bar and a time label, built from an
 * inflated layout and driven by one MediaPlayer. Calling setUri reads the track length through
 * MediaMetadataRetriever, shows it, wires the button and sets the seek bar's range in
 * milliseconds. Each play builds a fresh player that prepares asynchronously and starts from the
 * seek bar's position. Meanwhile a Timer task moves the seek bar every 100 ms under syncObject.
 * The playMode flag, the button icon and the player are reset together on completion and in
 * clearMediaPlayer, and a listener hears when playback starts and ends.
 */
package com.vellerex.italk.gui.views.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.vellerex.italk.R;
import com.pelberen.sdk.common.Logger;

import java.io.IOException;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayerView extends RelativeLayout implements SeekBar.OnSeekBarChangeListener
{
    private static final String TAG = AudioPlayerView.class.getSimpleName();

    ImageView imageViewPlayPause;
    TextView textViewTime;
    AppCompatSeekBar seekBarAudio;
    private MediaPlayer mediaPlayer;
    AudioPlayerViewListener audioPlayerViewListener;

    Uri uri;
    /**
     * Track length in milliseconds from metadata, or 0 when unknown; 0 blanks the time label.
     */
    int duration;
    /**
     * Drives the seek bar updates; pause and clearMediaPlayer cancel it and clear the field.
     */
    Timer timer;

    //play mode or pause mode.
    boolean playMode = true;

    /**
     * Lock shared by the timer task and clearMediaPlayer.
     */
    Object syncObject = new Object();

    /**
     * Set only in the constructor that receives attributes, from the first AudioPlayerView
     * styleable attribute; it chooses the alternate play and pause icons.
     */
    private boolean grayColors;

    public AudioPlayerView(Context context)
    {
        super(context);
        initView();
    }

    public AudioPlayerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.AudioPlayerView);
        grayColors = styledAttributes.getBoolean(0, false);
        styledAttributes.recycle();
        initView();
    }

    public AudioPlayerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView()
    {
        // The layout is inflated without a parent and then added as a child of this
        // RelativeLayout.
        View view = inflate(getContext(), R.layout.audio_player_layout, null);
        addView(view);
        imageViewPlayPause = view.findViewById(R.id.imageViewPlayPause);
        seekBarAudio = view.findViewById(R.id.seekBarAudio);
        textViewTime = view.findViewById(R.id.textViewTime);

        // Before setUri runs, duration is 0, so the label starts empty.
        setDurationTextView();
        initSeekBar();
    }

    private void initPlayPauseButton()
    {
        if (imageViewPlayPause == null)
        {
            return;
        }

        // While playMode is true the button shows play. A click flips the flag, swaps the icon and
        // then starts or pauses playback.
        imageViewPlayPause.setOnClickListener(view ->
        {
            if (playMode)
            {
                playMode = false;
                if (grayColors)
                {
                    imageViewPlayPause.setImageResource(R.drawable.pause_other);
                }
                else
                {
                    imageViewPlayPause.setImageResource(R.drawable.pause);
                }
                play();
            }
            else
            {
                playMode = true;
                if (grayColors)
                {
                    imageViewPlayPause.setImageResource(R.drawable.other_play);
                }
                else
                {
                    imageViewPlayPause.setImageResource(R.drawable.play);
                }
                pause();
            }
        });
    }

    /**
     * An existing player is released and replaced; its listeners are detached first so it sends no
     * more callbacks.
     */
    private void initMediaPlayer()
    {
        if (uri == null)
        {
            return;
        }

        if (mediaPlayer != null)
        {
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            mediaPlayer.release();
        }

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try
        {
            mediaPlayer.setDataSource(getContext(), uri);
            // Preparation completes in the prepared callback below. A failed data source clears
            // the whole player state and leaves mediaPlayer null.
            mediaPlayer.prepareAsync();
        }
        catch (IOException e)
        {
            Logger.error(TAG, "initMediaPlayer() error:", e);
            clearMediaPlayer();
            return;
        }
        mediaPlayer.setOnPreparedListener(player -> {
            // Playback starts only if the user still wants it (playMode false). It seeks to the
            // seek bar position first, so a pause followed by play continues from where the bar
            // stands.
            if (!playMode && !this.mediaPlayer.isPlaying())
            {
                this.mediaPlayer.seekTo(seekBarAudio.getProgress());

                this.mediaPlayer.start();
                if (audioPlayerViewListener != null)
                {
                    audioPlayerViewListener.onStartPlay(this, uri);
                }
            }

            // At the natural end, the view returns to its idle look: play icon, full duration in
            // the label and the bar at 0.
            this.mediaPlayer.setOnCompletionListener(player1 -> {
                this.mediaPlayer.stop();
                if (grayColors)
                {
                    imageViewPlayPause.setImageResource(R.drawable.other_play);
                }
                else
                {
                    imageViewPlayPause.setImageResource(R.drawable.play);
                }
                playMode = true;
                setDurationTextView();
                if (seekBarAudio != null)
                {
                    seekBarAudio.setProgress(0);
                }

                if (audioPlayerViewListener != null)
                {
                    audioPlayerViewListener.onCompletedPlay(AudioPlayerView.this, uri);
                }
            });
        });
    }

    private void initSeekBar()
    {
        if (seekBarAudio != null && textViewTime != null)
        {
            seekBarAudio.setOnSeekBarChangeListener(this);
        }
    }

    /**
     * Metadata is read synchronously on the calling thread, and the retriever is released even if
     * reading throws.
     */
    private void initDuration()
    {
        if (uri == null)
        {
            return;
        }

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            retriever.setDataSource(getContext(), uri);
            String durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Missing duration metadata leaves 0, which blanks the label and gives the seek bar a
            // max of 0.
            duration = durationText != null ? Integer.parseInt(durationText) : 0;
        }
        finally
        {
            try
            {
                retriever.release();
            }
            catch (Exception e)
            {
                Logger.error(TAG, "initDuration() release error:", e);
            }
        }

        setDurationTextView();
        // The play button gets its click handler only after a URI has been set.
        initPlayPauseButton();
        if (seekBarAudio != null)
        {
            seekBarAudio.setMax(duration);
        }
    }

    private void setDurationTextView()
    {
        if (textViewTime != null)
        {
            if (duration == 0)
            {
                textViewTime.setText("");
            }
            else
            {
                // The millisecond count is formatted as minutes and seconds, "m:ss". Example: 75000
                // shows 1:15.
                String time = formatMillis(duration);
                textViewTime.setText(time);
            }
        }
    }

    private String formatMillis(int millis)
    {
        // Minutes are not capped at 60: 3,725,000 ms gives 62:05.
        return String.format(Locale.getDefault(), "%d:%02d", millis / 60000, (millis / 1000) % 60);
    }

    private void play()
    {
        // Each play recreates the player, so resuming works by seeking to the bar's progress once
        // the player is prepared. A failed setup leaves mediaPlayer null, and no timer is started.
        initMediaPlayer();
        if (mediaPlayer == null)
        {
            return;
        }
        startSeekBarTimer();
    }

    private void pause()
    {
        if (mediaPlayer == null)
        {
            return;
        }
        // The player is paused but kept; the next play replaces it.
        if (this.mediaPlayer.isPlaying())
        {
            this.mediaPlayer.pause();
        }
        timer.cancel();
        timer = null;
        // While paused, the label goes back to the total duration.
        setDurationTextView();
    }

    private void startSeekBarTimer()
    {
        if (timer != null)
        {
            timer.cancel();
        }
        timer = new Timer();
        // Runs on the Timer's own thread every 100 ms, starting at once. When the player is not
        // playing, currentPosition is set to the duration, so the progress test fails and the bar
        // is left as it is.
        timer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                synchronized (syncObject)
                {
                    if (mediaPlayer == null)
                    {
                        return;
                    }
                    // An IllegalStateException from the player is swallowed, and that tick is
                    // skipped.
                    try
                    {
                        int currentPosition;
                        if (mediaPlayer.isPlaying())
                        {
                            currentPosition = mediaPlayer.getCurrentPosition();
                        }
                        else
                        {
                            currentPosition = mediaPlayer.getDuration();
                        }

                        int duration = mediaPlayer.getDuration();

                        if (mediaPlayer != null && mediaPlayer.isPlaying() && currentPosition < duration)
                        {
                            seekBarAudio.setProgress(currentPosition);
                        }
                    }
                    catch (IllegalStateException e)
                    {
                    }
                }
            }
        }, 0, 100);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // While playing, the label shows the elapsed time; otherwise it shows the total duration.
        if (textViewTime != null && mediaPlayer != null)
        {
            if (mediaPlayer.isPlaying())
            {
                textViewTime.setText(formatMillis(mediaPlayer.getCurrentPosition()));
            }
            else
            {
                setDurationTextView();
            }
        }

        // A user drag while a player exists but is not playing (for example, after pause) discards
        // that player and snaps the bar back to 0. Before the first play mediaPlayer is null, so
        // the drag stands and playback later starts from that point.
        if (fromUser && progress > 0 && this.mediaPlayer != null && !this.mediaPlayer.isPlaying())
        {
            clearMediaPlayer();
            seekBar.setProgress(0);
        }
    }

    public void setUri(Uri uri)
    {
        this.uri = uri;
        // Setting a URI does not stop or replace the current player; it only refreshes the
        // duration, label, button and bar range.
        initDuration();
    }

    public void setAudioPlayerViewListener(AudioPlayerViewListener audioPlayerViewListener)
    {
        this.audioPlayerViewListener = audioPlayerViewListener;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // Only a playing player is moved to the position where the drag ended.
        if (null != this.mediaPlayer && this.mediaPlayer.isPlaying())
        {
            mediaPlayer.seekTo(seekBar.getProgress());
        }
    }

    /**
     * Returns to the initial idle state. It holds syncObject so the timer task never sees a
     * half-reset player. Stop comes before the timer is cancelled and before release.
     */
    public void clearMediaPlayer()
    {
        synchronized (syncObject)
        {
            try
            {
                if (mediaPlayer != null)
                {
                    mediaPlayer.stop();
                }
                if (timer != null)
                {
                    timer.cancel();
                    timer = null;
                }
                if (mediaPlayer != null)
                {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                if (grayColors)
                {
                    imageViewPlayPause.setImageResource(R.drawable.other_play);
                }
                else
                {
                    imageViewPlayPause.setImageResource(R.drawable.play);
                }
                seekBarAudio.setProgress(0);
                playMode = true;
            }
            catch (IllegalStateException e)
            {
            }
        }
    }


    /**
     * onStartPlay fires from the prepared callback when playback actually starts. onCompletedPlay
     * fires after a track plays to its end, not after pause or clearMediaPlayer.
     */
    public interface AudioPlayerViewListener
    {
        void onStartPlay(AudioPlayerView player, Uri uri);

        void onCompletedPlay(AudioPlayerView player, Uri uri);
    }
}
