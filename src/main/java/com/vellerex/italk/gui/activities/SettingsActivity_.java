/*
 * Builds the settings screen in a fixed order. onCreate first runs init_, which fetches each
 * manager's shared instance, reads the one intent extra, restores saved flags and calls
 * baseAfterInject; then the base onCreate runs, and then setting the layout binds the views and
 * calls baseAfterViews and afterViews. Six boolean flags survive recreation through the
 * saved-state bundle, and setIntent rereads the extra when a new intent is set. The nested builder
 * starts the screen, optionally with the showRecommendedUpdate extra.
 */
package com.vellerex.italk.gui.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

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

/**
 * Activity subclass that wires SettingsActivity through AndroidAnnotations: it injects the
 * managers, one intent extra and saved state, then binds views. Start it through intent(...).
 */
public final class SettingsActivity_ extends SettingsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * The key under which the builder stores the flag and under which injectExtras_ looks for it.
     */
    public static final String SHOW_RECOMMENDED_UPDATE_EXTRA = "showRecommendedUpdate";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean; it starts empty and only putBean fills it.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped around init_ and super.onCreate so that the listener registered
        // in init_ attaches to this activity's notifier, and later registrations do not.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout triggers onViewChanged, which binds the views before afterViews.
        setContentView(R.layout.activity_settings);
    }

    @SuppressWarnings({
        "unchecked"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: asking for the wrong view type fails where the result is used,
        // not here.
        return ((T) findViewById(id));
    }

    /**
     * Registering first makes this activity a listener of its own notifier, which is current at
     * this point of onCreate.
     */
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
        // Extras are read before the saved state is restored, so after a recreation the saved
        // showRecommendedUpdate wins over the intent's value.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
        // Last step, so the base hook sees every manager, the extra and the restored flags.
        baseAfterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every layout change, not only the first, rebinds the views and reruns the after-views
        // hooks.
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

    public static SettingsActivity_ .IntentBuilder_ intent(Context context) {
        return new SettingsActivity_ .IntentBuilder_(context);
    }

    public static SettingsActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new SettingsActivity_ .IntentBuilder_(fragment);
    }

    public static SettingsActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new SettingsActivity_ .IntentBuilder_(supportFragment);
    }

    /**
     * Returns null for a class never passed to putBean.
     */
    public<T >T getBean(Class<T> clazz) {
        return ((T) beans_ .get(clazz));
    }

    public<T >void putBean(Class<T> clazz, T bean) {
        beans_ .put(clazz, bean);
    }

    /**
     * A view id missing from the layout leaves its field null; baseAfterViews runs before
     * afterViews, so the subclass hook sees the base setup done.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        coordinatorLayout = hasViews.internalFindViewById(R.id.coordinatorLayout);
        toolbar = hasViews.internalFindViewById(R.id.toolbar);
        textViewDevelopedBy = hasViews.internalFindViewById(R.id.textViewDevelopedBy);
        baseAfterViews();
        afterViews();
    }

    /**
     * When the extra is absent, the field keeps whatever value it had, such as one restored from
     * saved state.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(SHOW_RECOMMENDED_UPDATE_EXTRA)) {
                // getBoolean yields false when the stored value is not a boolean.
                showRecommendedUpdate = (extras_.getBoolean(SHOW_RECOMMENDED_UPDATE_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent is read again, so showRecommendedUpdate follows the latest intent.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Each key must match the one read back in restoreSavedInstanceState_.
        savedInstanceState.putBoolean("firstLaunch", firstLaunch);
        savedInstanceState.putBoolean("failedUpdateDialogDisplay", failedUpdateDialogDisplay);
        savedInstanceState.putBoolean("updateRecommendedDialogDisplay", updateRecommendedDialogDisplay);
        savedInstanceState.putBoolean("updateStepDialogDisplay", updateStepDialogDisplay);
        savedInstanceState.putBoolean("updateReasonDialogDisplay", updateReasonDialogDisplay);
        savedInstanceState.putBoolean("showRecommendedUpdate", showRecommendedUpdate);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A first creation has no bundle, so every flag keeps its initial value.
        if (savedInstanceState == null) {
            return ;
        }
        // A key absent from the bundle reads as false.
        firstLaunch = savedInstanceState.getBoolean("firstLaunch");
        failedUpdateDialogDisplay = savedInstanceState.getBoolean("failedUpdateDialogDisplay");
        updateRecommendedDialogDisplay = savedInstanceState.getBoolean("updateRecommendedDialogDisplay");
        updateStepDialogDisplay = savedInstanceState.getBoolean("updateStepDialogDisplay");
        updateReasonDialogDisplay = savedInstanceState.getBoolean("updateReasonDialogDisplay");
        showRecommendedUpdate = savedInstanceState.getBoolean("showRecommendedUpdate");
    }

    /**
     * The base dialog is posted to the main thread's queue, so it runs later on the UI thread even
     * when called from it.
     */
    @Override
    protected void showLocationRequestDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SettingsActivity_ .super.showLocationRequestDialog();
            }

        }
        , 0);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SettingsActivity_ .IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SettingsActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SettingsActivity_ .class);
            fragment_ = fragment;
        }

        /**
         * The support fragment's activity is the context; the fragment is kept so startForResult
         * can deliver the result to it.
         */
        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SettingsActivity_ .class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A support fragment takes precedence over a platform fragment, which takes precedence
            // over the context.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A non-activity context only starts the screen; no result can return to
                        // it.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the flag under the same key that injectExtras_ reads, so the started screen picks
         * it up before its views are bound.
         */
        public SettingsActivity_ .IntentBuilder_ showRecommendedUpdate(boolean showRecommendedUpdate) {
            return super.extra("showRecommendedUpdate" , showRecommendedUpdate);
        }

    }

}
