/*
 * Bottom banner that renders a BottomNotificationModel: one or two lines of text, optional cancel
 * and mute buttons, a start indicator with an animated background, and a progress spinner.
 * setModel stores the model as nextModel, and showMessageByTime decides when it reaches the
 * screen. Long-time models are shown at once. Other models are shown at once only when no
 * one-second hold is running, and they then start that hold. A model arriving during the hold
 * waits, and the hold's finish shows whichever nextModel is latest. Clicks are forwarded to a
 * listener together with currentModel, the model on screen.
 */
package com.vellerex.italk.gui.views.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.models.BottomNotificationModel;
import com.vellerex.italk.gui.views.helpers.ThemeColorsHelper;

public class BottomNotificationView extends LinearLayout
{
	public enum  NotificationType
	{
		FocusMode,
		Connection,
		SessionMessage,
		OutgoingSessionInteraction,
		SystemMessage,
		GPS
	}

	/**
	 * Model currently rendered. Every set* helper reads it, so refreshViewByModel assigns it
	 * first.
	 */
	private BottomNotificationModel currentModel;
	/**
	 * Latest model passed to setModel; it may not be shown yet.
	 */
	private BottomNotificationModel nextModel;
	private Animation fadeInAnimation;
	private CountDownTimer countDown;
	private BottomNotificationListener listener;
	/**
	 * True while the one-second hold countdown is running.
	 */
	private boolean isRunning = false;
	private View rootView;

	//widgets
	private RelativeLayout relativeLayoutPttTo;
	private TextView textViewSingleLineNotification;
	private TextView textViewCancelButton;
	private TextView textViewTempMute;
	private ImageView notificationIndicator;
	private ImageView notificationIndicatorBg;
	private TextView textViewFirstLine;
	private TextView textViewSecondLine;
	private ProgressBar progressBarConnectivityBanner;
	private RelativeLayout linearLayoutTwoLinesNotification;

	public BottomNotificationView(Context context)
	{
		super(context);
		init();
	}

	public BottomNotificationView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public BottomNotificationView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init()
	{
		// Inflates the layout and attaches it to this view; if no binding is produced, every
		// widget field stays null.
		ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(getContext()), R.layout.view_bottom_notification, this, true);
		if (binding == null)
		{
			return;
		}
		rootView = binding.getRoot();
		relativeLayoutPttTo = rootView.findViewById(R.id.relativeLayoutPttTo);
		textViewSingleLineNotification = rootView.findViewById(R.id.textViewSingleLineNotification);
		textViewCancelButton = rootView.findViewById(R.id.textViewCancelButton);
		textViewTempMute = rootView.findViewById(R.id.textViewTempMute);
		notificationIndicator = rootView.findViewById(R.id.notificationIndicator);
		notificationIndicatorBg = rootView.findViewById(R.id.notificationIndicatorBg);
		textViewFirstLine = rootView.findViewById(R.id.textViewFirstLine);
		textViewSecondLine = rootView.findViewById(R.id.textViewSecondLine);
		progressBarConnectivityBanner = rootView.findViewById(R.id.progressBarConnectionBanner);
		linearLayoutTwoLinesNotification = rootView.findViewById(R.id.linearLayoutTwoLinesNotification);

		// Started on the indicator background whenever the shown model supplies a background
		// resource.
		fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fadeinout);

		// Tapping the main banner area passes the model on screen to the listener.
		relativeLayoutPttTo.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (listener != null)
				{
					listener.onClick(currentModel);
				}
			}
		});

		textViewCancelButton.setOnClickListener(view -> onCancelButtonClick());

		textViewTempMute.setOnClickListener(view -> onMuteButtonClick());
	}

	private void onMuteButtonClick()
	{
	    if(listener != null)
        {
            // Passes the mute flag of the model currently shown.
            listener.onMuteButtonClick(currentModel.isMute());
        }
    }

	private void onCancelButtonClick()
	{
        if(listener != null)
        {
            listener.onCancelButtonClick(currentModel);
        }
    }

	private void showMessageByTime()
	{
		// A long-time model pre-empts the hold: the countdown is cancelled so its finish cannot
		// overwrite this model.
		if (nextModel.isShowLongTime())
		{
			if (isRunning)
			{
				isRunning = false;
				countDown.cancel();
			}
			refreshViewByModel(nextModel);

		}
		else
		{
			// Example: short model A at 0 ms is shown and starts the hold. Short model B at 300 ms
			// only replaces nextModel. At 1000 ms the finish shows B, and no new hold starts.
			if (!nextModel.isShowLongTime() && !isRunning)
			{
				refreshViewByModel(nextModel);
				isRunning = true;
				changeMessageTimer(1000);
			}
			else
			{
				if (!isRunning)
				{
					changeMessageTimer(1000);
				}
			}

		}

	}

	private void refreshViewByModel(BottomNotificationModel model)
	{
		currentModel = model;
		setMessage();
		setCancelButton();
		setMuteButton();
		setStartIndicator();
		setProgressBar();
	}

	private void setMessage()
	{
        // The single-line and two-line layouts are exclusive; two-line text takes its boldness and
        // gravity from the model.
        if (currentModel.isSingleLine())
        {
            textViewSingleLineNotification.setVisibility(VISIBLE);
            textViewSingleLineNotification.setText(currentModel.getSingleLineMessage());
            linearLayoutTwoLinesNotification.setVisibility(GONE);
            setSingleLineGravity();
        }
        else
        {
            textViewSingleLineNotification.setVisibility(GONE);
            textViewFirstLine.setText(currentModel.getFirstLineMessage());
            textViewSecondLine.setText(currentModel.getSecondLineMessage());
            linearLayoutTwoLinesNotification.setVisibility(VISIBLE);
            textViewFirstLine.setTypeface(null, currentModel.isFirstLineBold() ? Typeface.BOLD : Typeface.NORMAL);
            textViewSecondLine.setTypeface(null, currentModel.isSecondLineBold() ? Typeface.BOLD : Typeface.NORMAL);
            textViewFirstLine.setGravity(currentModel.getTwoLinesGravity());
            textViewSecondLine.setGravity(currentModel.getTwoLinesGravity());
        }
    }

	private void setSingleLineGravity()
	{
        // Text sits at the start when anything else shares the row, and is centered otherwise; -1
        // means no indicator.
        if (currentModel.isShowCancelButton()
                || currentModel.isShowMuteButton()
                || currentModel.getStartIndicationResId() != -1
                || currentModel.isShowProgress())
        {
            textViewSingleLineNotification.setGravity(Gravity.START |
                    Gravity.CENTER_VERTICAL);
        }
        else
        {
            textViewSingleLineNotification.setGravity(Gravity.CENTER);
        }
    }

	private void setCancelButton()
	{
		textViewCancelButton.setVisibility(currentModel.isShowCancelButton() ? VISIBLE : GONE);
	}

	private void setMuteButton()
	{
	    if(currentModel.isShowMuteButton())
        {
            textViewTempMute.setVisibility(VISIBLE);
            // The label names the action a click will take. A muted model shows unmute tinted with
            // the theme primary color; otherwise the button shows mute tinted with wb_bg_black.
            textViewTempMute.setText(currentModel.isMute() ? R.string.unmute : R.string.mute);
            int color;
            if(currentModel.isMute())
            {
                color = ThemeColorsHelper.getPrimaryColor(getContext());
            }
            else
            {
                color = ContextCompat.getColor(textViewTempMute.getContext(), R.color.wb_bg_black);
            }
            ViewCompat.setBackgroundTintList(textViewTempMute, ColorStateList.valueOf(color));
        }
        else
        {
            textViewTempMute.setVisibility(GONE);
        }
    }

	private void setStartIndicator()
	{
		// A resource id of -1 means no icon. The background image has its own id and its own -1
		// check.
		if (currentModel.getStartIndicationResId() != -1)
		{
			notificationIndicator.setVisibility(VISIBLE);
			notificationIndicator.setBackgroundResource(currentModel.getStartIndicationResId());
		}
		else
		{
			notificationIndicator.setVisibility(GONE);
		}

		if (currentModel.getStartIndicationBgResId() != -1)
		{
			notificationIndicatorBg.setVisibility(VISIBLE);
			notificationIndicatorBg.setBackgroundResource(currentModel.getStartIndicationBgResId());
			notificationIndicatorBg.startAnimation(fadeInAnimation);
		}
		else
		{
			notificationIndicatorBg.setVisibility(GONE);
			// Cancelling stops the animation started for an earlier model.
			fadeInAnimation.cancel();
		}
	}

	private void setProgressBar()
	{
		progressBarConnectivityBanner.setVisibility(currentModel.isShowProgress() ? VISIBLE : GONE);
		if (currentModel.getStartIndicationBgResId() == -1)
		{
			notificationIndicatorBg.setVisibility(GONE);
		}
	}

	private void changeMessageTimer(int milliseconds)
	{
		// showMessageByTime sets isRunning before start; onTick only keeps it true. onFinish reads
		// nextModel at finish time, not when the countdown began.
		countDown = new CountDownTimer(milliseconds, 1)
		{
			public void onTick(long millisUntilFinished)
			{
				isRunning = true;
			}

			public void onFinish()
			{
				isRunning = false;
				refreshViewByModel(nextModel);
			}
		}.start();
	}

	public void setModel(BottomNotificationModel model)
	{
		nextModel = model;
		// The model is read at once by showMessageByTime, so it must not be null.
		showMessageByTime();
	}

    public void setListener(BottomNotificationListener listener)
    {
        this.listener = listener;
    }

	/**
	 * onClick and onCancelButtonClick receive the model on screen, which is null if no model has
	 * been shown yet.
	 */
	public interface BottomNotificationListener
	{
		void onClick(BottomNotificationModel model);

		void onCancelButtonClick(BottomNotificationModel model);

		void onMuteButtonClick(boolean nextIsMute);
	}

}
