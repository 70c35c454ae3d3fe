/*
 * Subclass of LuncherActivity that fills its four manager fields and then, by showing
 * activity_luncher, runs the parent's afterViews through onViewChanged. onCreate makes its own
 * OnViewChangedNotifier current while init_ registers the activity, then restores the previous
 * notifier. The layout is set only after super.onCreate, so afterViews, which can finish the
 * activity at once, runs last in onCreate. IntentBuilder_ builds intents to start this activity
 * and carries no extras.
 */
package com.vellerex.italk.gui.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.AddressBookManager_;
import com.vellerex.italk.gui.managers.ChatManager_;
import com.vellerex.italk.gui.managers.LoginManager_;
import com.vellerex.italk.gui.managers.VoiceManager_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LuncherActivity_ extends LuncherActivity implements BeanHolder, HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	/**
	 * Backs getBean and putBean; keyed by class, so a second put for the same class replaces the
	 * first.
	 */
	private Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The swap makes registerOnViewChangedListener in init_ attach to onViewChangedNotifier_
		// rather than whichever notifier was current before.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		setContentView(R.layout.activity_luncher);

	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends View> T internalFindViewById(int id) {
		return (T) findViewById(id);
	}

	private void init_(Bundle savedInstanceState) {
		// The managers are assigned before the content view is set, so loginManager is ready when
		// afterViews checks the login state.
		chatManager = ChatManager_.getInstance_(this);
		voiceManager = VoiceManager_.getInstance_(this);
		addressBookManager = AddressBookManager_.getInstance_(this);
		loginManager = LoginManager_.getInstance_(this);
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Every setContentView call notifies listeners, so each one runs afterViews again,
		// including its intent handling and finish().
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static LuncherActivity_.IntentBuilder_ intent(Context context) {
		return new LuncherActivity_.IntentBuilder_(context);
	}

	public static LuncherActivity_.IntentBuilder_ intent(Fragment fragment) {
		return new LuncherActivity_.IntentBuilder_(fragment);
	}

	public static LuncherActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
		return new LuncherActivity_.IntentBuilder_(supportFragment);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getBean(Class<T> beanClass) {
		return (T) beans_.get(beanClass);
	}

	@Override
	public <T> void putBean(Class<T> beanClass, T bean) {
		beans_.put(beanClass, bean);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// No views are bound here, since afterViews needs none; it only reacts to the intent.
		afterViews();
	}

	public static class IntentBuilder_ extends ActivityIntentBuilder<LuncherActivity_.IntentBuilder_> {

		private Fragment fragment_;
		private androidx.fragment.app.Fragment fragmentSupport_;

		/**
		 * Context form: results go to the context if it is an Activity.
		 */
		public IntentBuilder_(Context context) {
			super(context, LuncherActivity_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			super(fragment.getActivity(), LuncherActivity_.class);
			fragment_ = fragment;
		}

		public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
			super(fragment.getActivity(), LuncherActivity_.class);
			fragmentSupport_ = fragment;
		}

		@Override
		public PostActivityStarter startForResult(int requestCode) {
			if (fragmentSupport_ != null) {
				fragmentSupport_.startActivityForResult(intent, requestCode);
			} else {
				if (fragment_ != null) {
					fragment_.startActivityForResult(intent, requestCode, lastOptions);
				} else {
					if (context instanceof Activity) {
						Activity activity = ((Activity) context);
						ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
					} else {
						context.startActivity(intent, lastOptions);
					}
				}
			}
			// Wraps the launching context for calls made after the start.
			return new PostActivityStarter(context);
		}

	}

}
