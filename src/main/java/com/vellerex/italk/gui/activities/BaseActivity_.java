/*
 * Fills in BaseActivity's manager fields, its launch extra, its saved dialog flags and its
 * coordinator layout view, then calls BaseActivity's baseAfterInject and baseAfterViews hooks. In
 * onCreate, init_ assigns the managers from their getInstance_ factories, reads the extra,
 * overlays saved state and calls baseAfterInject, all before BaseActivity.onCreate runs. Any later
 * setContentView call fires this activity's own notifier, which calls back onViewChanged to find
 * the coordinator layout and run baseAfterViews. The nested IntentBuilder_ builds launch intents
 * under the same extra key that injectExtras_ reads.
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

public final class BaseActivity_
    extends BaseActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * One key serves both the launch extra and the saved-state bundle, so a passed-in value and a
     * restored value land in the same field.
     */
    public final static String SHOW_RECOMMENDED_UPDATE_EXTRA = "showRecommendedUpdate";
    /**
     * The setContentView overloads fire this notifier, and init_ registers this activity on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the static registerOnViewChangedListener call inside init_ target this
        // activity's notifier, and the previous notifier is put back afterwards. Because init_
        // runs before super.onCreate, BaseActivity.onCreate already sees the managers, the extra
        // and the restored flags.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return this.findViewById(id);
    }

    /**
     * Order matters here: managers first, then extras, then saved state, then baseAfterInject.
     * restoreSavedInstanceState_ runs after injectExtras_, so the saved value wins. Launched with
     * true and saved as false before recreation, showRecommendedUpdate ends up false.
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
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
        baseAfterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the layout is set is what triggers onViewChanged. Without it,
        // coordinatorLayout stays unset and baseAfterViews never runs.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment fragment) {
        return new IntentBuilder_(fragment);
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // This runs on every setContentView call. A layout without R.id.coordinatorLayout leaves
        // the field null, and baseAfterViews still runs.
        coordinatorLayout = hasViews.internalFindViewById(R.id.coordinatorLayout);
        baseAfterViews();
    }

    /**
     * The field is overwritten only when the key is present. With no extras, or extras without the
     * key, it keeps its current value.
     */
    private void injectExtras_() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(SHOW_RECOMMENDED_UPDATE_EXTRA)) {
                showRecommendedUpdate = extras_.getBoolean(SHOW_RECOMMENDED_UPDATE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reading keeps showRecommendedUpdate in step with the newest intent, under the same
        // present-key rule.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in restoreSavedInstanceState_. A mismatch would
        // restore false, because getBoolean returns false for a missing key.
        outState.putBoolean("firstLaunch", firstLaunch);
        outState.putBoolean("failedUpdateDialogDisplay", failedUpdateDialogDisplay);
        outState.putBoolean("updateRecommendedDialogDisplay", updateRecommendedDialogDisplay);
        outState.putBoolean("updateStepDialogDisplay", updateStepDialogDisplay);
        outState.putBoolean("updateReasonDialogDisplay", updateReasonDialogDisplay);
        outState.putBoolean(SHOW_RECOMMENDED_UPDATE_EXTRA, showRecommendedUpdate);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a first creation there is no bundle, so the fields keep the values set by injection.
        if (savedInstanceState == null) {
            return;
        }
        firstLaunch = savedInstanceState.getBoolean("firstLaunch");
        failedUpdateDialogDisplay = savedInstanceState.getBoolean("failedUpdateDialogDisplay");
        updateRecommendedDialogDisplay = savedInstanceState.getBoolean("updateRecommendedDialogDisplay");
        updateStepDialogDisplay = savedInstanceState.getBoolean("updateStepDialogDisplay");
        updateReasonDialogDisplay = savedInstanceState.getBoolean("updateReasonDialogDisplay");
        showRecommendedUpdate = savedInstanceState.getBoolean(SHOW_RECOMMENDED_UPDATE_EXTRA);
    }

    @Override
    protected void showLocationRequestDialog() {
        // The BaseActivity implementation is posted to the main thread with zero delay, so this
        // may be called from any thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                BaseActivity_.super.showLocationRequestDialog();
            }

        }
        , 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<IntentBuilder_>
    {

        private Fragment fragment;
        private androidx.fragment.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, BaseActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity becomes the context, so the fragment must be attached
            // when the builder is made.
            super(fragment.getActivity(), BaseActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), BaseActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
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

        public IntentBuilder_ showRecommendedUpdate(boolean showRecommendedUpdate) {
            return super.extra(SHOW_RECOMMENDED_UPDATE_EXTRA, showRecommendedUpdate);
        }

    }

}
