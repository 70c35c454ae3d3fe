/*
 * Extends OtpActivity with AndroidAnnotations wiring. Before the parent's onCreate, it fills the
 * manager fields from their singleton factories, reads two boolean extras and restores any saved
 * state. It then sets the activity_otp layout, whose setContentView override triggers
 * onViewChanged to look up the coordinator layout and run baseAfterViews and then afterViews.
 * Several dialog and request methods of the parent are overridden so that their bodies are posted
 * to the main thread through UiThreadExecutor instead of running on the caller's thread. The
 * nested IntentBuilder_ writes the same two extras by key and picks how to start the activity for
 * a result.
 */
package com.vellerex.italk.gui.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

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

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class OtpActivity_
    extends OtpActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * This key is also used as the saved-state key for the same field, so the intent and the saved
     * bundle share one name.
     */
    public static final String SHOW_RECOMMENDED_UPDATE_EXTRA = "showRecommendedUpdate";
    public static final String SHOW_DEACTIVATED_FROM_SERVER_DIALOG_EXTRA = "showDeactivatedFromServerDialog";
    /**
     * Collects listeners registered while it is the current notifier during onCreate, and tells
     * them whenever the content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-activity store keyed by class; getBean and putBean are its only users here.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one, so the registration in init_ attaches to
        // it. The previous notifier is put back right after super.onCreate, so later registrations
        // elsewhere don't land here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fields, extras and restored state are all set before the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the notifier swap is undone; the setContentView override fires onViewChanged,
        // so view lookup and both after-views hooks happen here, after super.onCreate has
        // returned.
        setContentView(R.layout.activity_otp);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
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
        loginManager = LoginManager_.getInstance_(this);
        // Saved state is read after the extras, so a recreated activity keeps its saved values
        // over the intent's. For example, an intent with showRecommendedUpdate=true plus a saved
        // false ends with false. baseAfterInject runs last, once every field is filled.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
        baseAfterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so any later layout change re-runs the view lookup and both
        // after-views hooks, not only the one in onCreate.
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

    public static OtpActivity_.IntentBuilder_ intent(Context context) {
        return new OtpActivity_.IntentBuilder_(context);
    }

    public static OtpActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new OtpActivity_.IntentBuilder_(fragment);
    }

    public static OtpActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new OtpActivity_.IntentBuilder_(supportFragment);
    }

    public <T> T getBean(Class<T> name) {
        // Returns null for a class that was never put; the cast is unchecked, so a mismatched
        // object only fails where the caller uses it.
        return ((T) beans_.get(name));
    }

    public <T> void putBean(Class<T> name, T object) {
        beans_.put(name, object);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null if the current layout has no view with this id.
        coordinatorLayout = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.coordinatorLayout));
        // The base hook always runs before afterViews.
        baseAfterViews();
        afterViews();
    }

    private void injectExtras_() {
        // Each field changes only when its key is present, so an intent without one of these
        // extras leaves that field's current value as it was.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(SHOW_RECOMMENDED_UPDATE_EXTRA)) {
                showRecommendedUpdate = extras_.getBoolean(SHOW_RECOMMENDED_UPDATE_EXTRA);
            }
            if (extras_.containsKey(SHOW_DEACTIVATED_FROM_SERVER_DIALOG_EXTRA)) {
                showDeactivatedFromServerDialog = extras_.getBoolean(SHOW_DEACTIVATED_FROM_SERVER_DIALOG_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading the extras here means an intent passed to setIntent updates both flags at
        // once.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Five dialog flags, both extra-backed flags and the three phone-number strings are kept
        // across recreation.
        savedInstanceState.putBoolean("firstLaunch", firstLaunch);
        savedInstanceState.putBoolean("failedUpdateDialogDisplay", failedUpdateDialogDisplay);
        savedInstanceState.putBoolean("updateRecommendedDialogDisplay", updateRecommendedDialogDisplay);
        savedInstanceState.putBoolean("updateStepDialogDisplay", updateStepDialogDisplay);
        savedInstanceState.putBoolean("updateReasonDialogDisplay", updateReasonDialogDisplay);
        savedInstanceState.putBoolean(SHOW_RECOMMENDED_UPDATE_EXTRA, showRecommendedUpdate);
        savedInstanceState.putString("fullPhoneNumber", fullPhoneNumber);
        savedInstanceState.putString("phoneNumber", phoneNumber);
        savedInstanceState.putString("phoneCountryCode", phoneCountryCode);
        savedInstanceState.putBoolean(SHOW_DEACTIVATED_FROM_SERVER_DIALOG_EXTRA, showDeactivatedFromServerDialog);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A fresh start has no bundle, so the fields keep the values injectExtras_ gave them.
        if (savedInstanceState == null) {
            return ;
        }
        // Keys missing from the bundle read back as false for booleans and null for strings.
        firstLaunch = savedInstanceState.getBoolean("firstLaunch");
        failedUpdateDialogDisplay = savedInstanceState.getBoolean("failedUpdateDialogDisplay");
        updateRecommendedDialogDisplay = savedInstanceState.getBoolean("updateRecommendedDialogDisplay");
        updateStepDialogDisplay = savedInstanceState.getBoolean("updateStepDialogDisplay");
        updateReasonDialogDisplay = savedInstanceState.getBoolean("updateReasonDialogDisplay");
        showRecommendedUpdate = savedInstanceState.getBoolean(SHOW_RECOMMENDED_UPDATE_EXTRA);
        fullPhoneNumber = savedInstanceState.getString("fullPhoneNumber");
        phoneNumber = savedInstanceState.getString("phoneNumber");
        phoneCountryCode = savedInstanceState.getString("phoneCountryCode");
        showDeactivatedFromServerDialog = savedInstanceState.getBoolean(SHOW_DEACTIVATED_FROM_SERVER_DIALOG_EXTRA);
    }

    @Override
    protected void showLocationRequestDialog() {
        // Posted to the main thread's queue with no delay, so the parent's method runs there later
        // rather than inside this call.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OtpActivity_ .super.showLocationRequestDialog();
            }

        }
        , 0);
    }

    @Override
    protected void showConnectingDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OtpActivity_ .super.showConnectingDialog();
            }

        }
        , 0);
    }

    @Override
    public void dismissConnectingDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OtpActivity_ .super.dismissConnectingDialog();
            }

        }
        , 0);
    }

    @Override
    protected void dismissConnectingDialogDelayed() {
        // The parent's dismissal is posted with a 500 ms delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OtpActivity_ .super.dismissConnectingDialogDelayed();
            }

        }
        , 500);
    }

    @Override
    protected void showVerifyingDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OtpActivity_ .super.showVerifyingDialog();
            }

        }
        , 0);
    }

    @Override
    protected void dismissVerifyingDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OtpActivity_ .super.dismissVerifyingDialog();
            }

        }
        , 0);
    }

    @Override
    protected void showFailedDialog(final String message, final String errorCode) {
        // Both arguments are final, so the queued task sees the values passed to this call.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OtpActivity_ .super.showFailedDialog(message, errorCode);
            }

        }
        , 0);
    }

    @Override
    protected void showDeactivatedFromServerDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OtpActivity_ .super.showDeactivatedFromServerDialog();
            }

        }
        , 0);
    }

    @Override
    protected void confirmPhoneNumberHttp() {
        // The parent's phone-number confirmation is also started from the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                OtpActivity_ .super.confirmPhoneNumberHttp();
            }

        }
        , 0);
    }

    @Override
    public void showFailedDialog(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The one-argument overload is posted separately and calls the parent's
                // one-argument version.
                OtpActivity_ .super.showFailedDialog(message);
            }

        }
        , 0);
    }

    /**
     * Builds the intent for OtpActivity_ and starts it. The constructor used records whether a
     * support fragment, a framework fragment or a plain context launches it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<OtpActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, OtpActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's host activity as the context and keeps the fragment, so
            // startForResult can deliver the result to it.
            super(fragment.getActivity(), OtpActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), OtpActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // This path passes no launch options, unlike the other branches.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so
                        // requestCode is dropped and the activity is only started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        public OtpActivity_.IntentBuilder_ showRecommendedUpdate(boolean value) {
            // Stored under the same key that injectExtras_ reads back.
            return super.extra(SHOW_RECOMMENDED_UPDATE_EXTRA, value);
        }

        public OtpActivity_.IntentBuilder_ showDeactivatedFromServerDialog(boolean value) {
            return super.extra(SHOW_DEACTIVATED_FROM_SERVER_DIALOG_EXTRA, value);
        }

    }

}
