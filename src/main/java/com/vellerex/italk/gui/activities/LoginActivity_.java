/*
 * Subclass of LoginActivity that fills the parent's manager fields, dimension fields, intent extra
 * and saved flags, then shows the sign-in layout and binds its views. onCreate makes its own
 * OnViewChangedNotifier current while init_ registers the activity, so the later setContentView
 * call reaches onViewChanged, which looks up the views and then calls baseAfterViews and
 * afterViews. showLocationRequestDialog and handleSignInResult are rerouted to the main thread,
 * and signIn to a background thread. IntentBuilder_ builds the intents that start this activity
 * and can carry the showRecommendedUpdate extra.
 */
package com.vellerex.italk.gui.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;

import com.vellerex.italk.R;
import com.vellerex.italk.common.PermissionsManager_;
import com.vellerex.italk.gui.managers.ActivityManager_;
import com.vellerex.italk.gui.managers.AddressBookManager_;
import com.vellerex.italk.gui.managers.ApplicationDataManager_;
import com.vellerex.italk.gui.managers.ApplicationVersionsManager_;
import com.vellerex.italk.gui.managers.ContactImageManager_;
import com.vellerex.italk.gui.managers.LanguageManager_;
import com.vellerex.italk.gui.managers.LocationManager_;
import com.vellerex.italk.gui.managers.LoginManager_;
import com.vellerex.italk.gui.managers.SettingsManager_;
import com.vellerex.italk.gui.managers.VoiceManager_;
import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager_;
import com.vellerex.italk.gui.views.helpers.UpdateVersionDialogsHelper_;
import com.pelberen.sdk.common.SoundManager_;
import com.pelberen.sdk.models.sip.RegisterReason;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_ extends LoginActivity implements BeanHolder, HasViews, OnViewChangedListener {

	/**
	 * Serves as the key for both the intent extra and the saved-state entry, so a value from
	 * either source ends up in showRecommendedUpdate.
	 */
	public static final String SHOW_RECOMMENDED_UPDATE_EXTRA = "showRecommendedUpdate";

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	/**
	 * Keyed by class, so it holds one bean per class, and a second putBean for the same class
	 * replaces the first.
	 */
	private Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The static notifier is swapped only around init_ and super.onCreate, so
		// registerOnViewChangedListener in init_ attaches this activity to onViewChangedNotifier_.
		// The previous notifier is then restored for other components.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		// init_ runs before super.onCreate, so managers, extras and restored flags are already set
		// when the parent's onCreate runs.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// The notifier has been restored by now, but onViewChanged still fires because
		// setContentView notifies this instance's own notifier.
		setContentView(R.layout.fragment_signin);

	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends View> T internalFindViewById(int id) {
		// Unchecked cast: a mismatched T only fails with ClassCastException where the caller
		// assigns the result.
		return (T) findViewById(id);
	}

	private void init_(Bundle savedInstanceState) {
		Resources resources_ = this.getResources();
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		// Pixel offsets are read once per creation, and getDimensionPixelOffset truncates them to
		// int.
		signInPartTopMargin = resources_.getDimensionPixelOffset(R.dimen.sign_in_part_top_margin);
		boardingItalkTopMargin = resources_.getDimensionPixelOffset(R.dimen.boarding_italk_top_margin);
		locationManager = LocationManager_.getInstance_(this);
		permissionsManager = PermissionsManager_.getInstance_(this);
		applicationDataManager = ApplicationDataManager_.getInstance_(this);
		serviceConnectionManager = ServiceConnectionManager_.getInstance_(this);
		contactImageManager = ContactImageManager_.getInstance_(this);
		settingsManager = SettingsManager_.getInstance_(this);
		voiceManager = VoiceManager_.getInstance_(this);
		addressBookManager = AddressBookManager_.getInstance_(this);
		activityManager = ActivityManager_.getInstance_(this);
		languageManager = LanguageManager_.getInstance_(this);
		soundManager = SoundManager_.getInstance_(this);
		applicationVersionsManager = ApplicationVersionsManager_.getInstance_(this);
		updateVersionDialogsHelper = UpdateVersionDialogsHelper_.getInstance_(this, null);
		applicationDataManager = ApplicationDataManager_.getInstance_(this);
		serviceConnectionManager = ServiceConnectionManager_.getInstance_(this);
		settingsManager = SettingsManager_.getInstance_(this);
		loginManager = LoginManager_.getInstance_(this);
		// Extras are read first and saved state second, so on re-creation the saved
		// showRecommendedUpdate wins. For example, an extra of true with a saved false leaves the
		// field false. baseAfterInject always runs before afterInject.
		injectExtras_();
		restoreSavedInstanceState_(savedInstanceState);
		baseAfterInject();
		afterInject();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// All three setContentView overloads notify listeners, so views are rebound whenever
		// content is replaced.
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

	/**
	 * The three overloads let a Context, a platform Fragment or an androidx Fragment launch the
	 * activity. The fragment forms route results back to that fragment.
	 */
	public static LoginActivity_.IntentBuilder_ intent(Context context) {
		return new LoginActivity_.IntentBuilder_(context);
	}

	public static LoginActivity_.IntentBuilder_ intent(Fragment fragment) {
		return new LoginActivity_.IntentBuilder_(fragment);
	}

	public static LoginActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
		return new LoginActivity_.IntentBuilder_(supportFragment);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getBean(Class<T> beanClass) {
		// Returns null for a class that was never put.
		return (T) beans_.get(beanClass);
	}

	@Override
	public <T> void putBean(Class<T> beanClass, T bean) {
		beans_.put(beanClass, bean);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Lookups run against the layout that was just set. A missing id gives null, and a view of
		// another type throws ClassCastException here. Both hooks run only after every field is
		// assigned.
		coordinatorLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.coordinatorLayout));
		relativeLayoutSignIn = hasViews.internalFindViewById(R.id.relativeLayoutSignIn);
		buttonSignIn = ((Button) hasViews.internalFindViewById(R.id.buttonSignIn));
		editTextUserName = ((EditText) hasViews.internalFindViewById(R.id.editTextUserName));
		editTextPassword = ((EditText) hasViews.internalFindViewById(R.id.editTextPassword));
		relativeLayoutIconContainer = hasViews.internalFindViewById(R.id.relativeLayoutIconContainer);
		progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
		imageViewSmartResponder = ((ImageView) hasViews.internalFindViewById(R.id.imageViewSmartResponder));
		linearLayoutVersion = hasViews.internalFindViewById(R.id.linearLayoutVersion);
		baseAfterViews();
		afterViews();
	}

	private void injectExtras_() {
		// With no extras, or without the key, the field keeps its current value instead of being
		// reset to getBoolean's default of false.
		Bundle extras_ = this.getIntent().getExtras();
		if (extras_ != null) {
			if (extras_.containsKey(SHOW_RECOMMENDED_UPDATE_EXTRA)) {
				showRecommendedUpdate = extras_.getBoolean(SHOW_RECOMMENDED_UPDATE_EXTRA);
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		// A replacement intent refreshes showRecommendedUpdate only; the dialog flags are left as
		// they are.
		super.setIntent(newIntent);
		injectExtras_();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in restoreSavedInstanceState_, or a flag silently
		// comes back as false.
		outState.putBoolean("firstLaunch", firstLaunch);
		outState.putBoolean("failedUpdateDialogDisplay", failedUpdateDialogDisplay);
		outState.putBoolean("updateRecommendedDialogDisplay", updateRecommendedDialogDisplay);
		outState.putBoolean("updateStepDialogDisplay", updateStepDialogDisplay);
		outState.putBoolean("updateReasonDialogDisplay", updateReasonDialogDisplay);
		outState.putBoolean(SHOW_RECOMMENDED_UPDATE_EXTRA, showRecommendedUpdate);
	}

	private void restoreSavedInstanceState_(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			return;
		}
		// On a fresh start the bundle is null and the method has already returned, so the flags
		// keep their field defaults; a missing key reads as false.
		firstLaunch = savedInstanceState.getBoolean("firstLaunch");
		failedUpdateDialogDisplay = savedInstanceState.getBoolean("failedUpdateDialogDisplay");
		updateRecommendedDialogDisplay = savedInstanceState.getBoolean("updateRecommendedDialogDisplay");
		updateStepDialogDisplay = savedInstanceState.getBoolean("updateStepDialogDisplay");
		updateReasonDialogDisplay = savedInstanceState.getBoolean("updateReasonDialogDisplay");
		showRecommendedUpdate = savedInstanceState.getBoolean(SHOW_RECOMMENDED_UPDATE_EXTRA);
	}

	@Override
	protected void showLocationRequestDialog() {
		// Posts the parent's call to the main thread with no delay, so the caller returns before
		// the dialog is shown.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				LoginActivity_.super.showLocationRequestDialog();
			}
		}, 0L);
	}

	@Override
	protected void handleSignInResult(final Boolean result, final RegisterReason registerReason) {
		// result and registerReason are captured as finals and handed unchanged to the parent on
		// the main thread.
		UiThreadExecutor.runTask("", new Runnable() {
			@Override
			public void run() {
				LoginActivity_.super.handleSignInResult(result, registerReason);
			}
		}, 0L);
	}

	@Override
	protected void signIn(final String userName, final String password) {
		// The parent's signIn runs on BackgroundExecutor with an empty id and serial and zero
		// delay, so a caller on the main thread does not block.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
			@Override
			public void execute() {
				try {
					LoginActivity_.super.signIn(userName, password);
				} catch (final Throwable e) {
					// Any throwable is passed to the process-wide default uncaught-exception
					// handler, because a failure inside the task has no caller to report to.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	public static class IntentBuilder_ extends ActivityIntentBuilder<LoginActivity_.IntentBuilder_> {

		private Fragment fragment_;
		private androidx.fragment.app.Fragment fragmentSupport_;

		public IntentBuilder_(Context context) {
			super(context, LoginActivity_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			super(fragment.getActivity(), LoginActivity_.class);
			fragment_ = fragment;
		}

		public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
			super(fragment.getActivity(), LoginActivity_.class);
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
			return new PostActivityStarter(context);
		}

		/**
		 * Puts the boolean under SHOW_RECOMMENDED_UPDATE_EXTRA, which injectExtras_ reads back in
		 * the started activity.
		 */
		public LoginActivity_.IntentBuilder_ showRecommendedUpdate(boolean showRecommendedUpdate) {
			return super.extra(SHOW_RECOMMENDED_UPDATE_EXTRA, showRecommendedUpdate);
		}

	}

}
