/*
 * Completes SplashActivity for use. In onCreate it fills in the manager and helper fields from
 * their getInstance_ factories, reads the boolean extras and saved state, and calls afterInject,
 * all before super.onCreate. A private view-change notifier is installed for that span, and the
 * previous notifier is put back afterwards. Each setContentView override then triggers
 * onViewChanged, which binds textViewLoginState. Four UI methods run the parent's body through
 * UiThreadExecutor, reconnect runs the parent's body through BackgroundExecutor, and
 * IntentBuilder_ builds launch intents carrying the two extras.
 */
package com.vellerex.italk.gui.activities;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.vellerex.italk.R;
import com.vellerex.italk.common.PermissionsManager_;
import com.vellerex.italk.gui.managers.ApplicationDataManager_;
import com.vellerex.italk.gui.managers.LoginManager_;
import com.vellerex.italk.gui.managers.SettingsManager_;
import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager_;
import com.vellerex.italk.gui.views.helpers.DialogHelper_;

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

@SuppressWarnings({
        "unchecked",
        "deprecation"
})
public final class SplashActivity_
        extends SplashActivity
        implements BeanHolder, HasViews, OnViewChangedListener {

    // Keys shared by injectExtras_ and IntentBuilder_, so a launch and its reading agree.
    public static final String SHOW_RECOMMENDED_UPDATE_EXTRA = "showRecommendedUpdate";
    public static final String SHOW_DEACTIVATED_FROM_SERVER_DIALOG_EXTRA = "showDeactivatedFromServerDialog";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    // Per-activity lookup by class used by getBean and putBean; it starts empty.
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The listener registered in init_ attaches to whichever notifier is current, so swapping
        // in this activity's notifier first ties that listener to it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after afterInject has run, so textViewLoginState is still null
        // during afterInject and setConnectionState returns early if called then.
        setContentView(R.layout.activity_splash);
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        permissionsManager = PermissionsManager_.getInstance_(this);
        loginManager = LoginManager_.getInstance_(this);
        serviceConnectionManager = ServiceConnectionManager_.getInstance_(this);
        settingsManager = SettingsManager_.getInstance_(this);
        applicationDataManager = ApplicationDataManager_.getInstance_(this);
        dialogHelper = DialogHelper_.getInstance_(this, null);
        injectExtras_();
        // Runs after injectExtras_, so on recreation the saved deactivated-dialog flag overrides
        // the intent extra.
        restoreSavedInstanceState_(savedInstanceState);
        // Runs before super.onCreate, so the routing in afterInject starts before the activity's
        // own creation work.
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static SplashActivity_.IntentBuilder_ intent(Context context) {
        return new SplashActivity_.IntentBuilder_(context);
    }

    public static SplashActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SplashActivity_.IntentBuilder_(fragment);
    }

    public static SplashActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new SplashActivity_.IntentBuilder_(fragment);
    }

    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // Assigned on every content change, so textViewLoginState always reflects the current
        // layout.
        textViewLoginState = (TextView) hasViews.internalFindViewById(R.id.textViewLoginState);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Missing keys leave the fields at their current values, which are false on a fresh
        // instance.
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
        // A new intent only changes the fields whose keys it carries.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the deactivated-dialog flag is saved; showRecommendedUpdate is read again from the
        // intent extras when the activity is recreated.
        outState.putBoolean("showDeactivatedFromServerDialog", showDeactivatedFromServerDialog);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        // A bundle without the key yields false.
        showDeactivatedFromServerDialog = savedInstanceState.getBoolean("showDeactivatedFromServerDialog");
    }

    @Override
    protected void setConnectionState() {
        // Runs the parent's body through UiThreadExecutor with an empty task id and zero delay, so
        // callers need not be on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.setConnectionState();
            }
        }, 0);
    }

    @Override
    protected void showErrorDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.showErrorDialog();
            }
        }, 0);
    }

    @Override
    protected void showDeactivatedFromServerDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.showDeactivatedFromServerDialog();
            }
        }, 0);
    }

    @Override
    public void dismissConnectingDialog() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.dismissConnectingDialog();
            }
        }, 0);
    }

    @Override
    protected void reconnect() {
        // The parent's login call runs on a background thread, and any throwable is handed to the
        // default uncaught-exception handler rather than left with the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SplashActivity_.super.reconnect();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<SplashActivity_.IntentBuilder_> {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SplashActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SplashActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SplashActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Precedence: support fragment, then platform fragment, then an Activity context. Any
            // other context uses plain startActivity, where requestCode is not used. The
            // support-fragment path does not pass lastOptions.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Sets the extra that injectExtras_ reads into showRecommendedUpdate on the started
         * activity.
         */
        public SplashActivity_.IntentBuilder_ showRecommendedUpdate(boolean showRecommendedUpdate) {
            return super.extra(SHOW_RECOMMENDED_UPDATE_EXTRA, showRecommendedUpdate);
        }

        /**
         * Sets the extra read into showDeactivatedFromServerDialog, which controls whether the
         * deactivated dialog may appear.
         */
        public SplashActivity_.IntentBuilder_ showDeactivatedFromServerDialog(boolean showDeactivatedFromServerDialog) {
            return super.extra(SHOW_DEACTIVATED_FROM_SERVER_DIALOG_EXTRA, showDeactivatedFromServerDialog);
        }
    }
}
