/*
 * Extends PermissionsActivity with AndroidAnnotations wiring. Before the parent's onCreate, it
 * loads the two button labels, the DevicePolicyManager and both managers, reads the
 * previous-activity intent and the battery-optimization extras, and restores one saved flag.
 * Setting the activity_permissions layout then triggers onViewChanged, which binds the text view,
 * toolbar and button and calls afterViews. onActivityResult sends request code 1, used when coming
 * back from the app settings page, into the parent's permission re-check. IntentBuilder_ writes
 * both extras by key and starts the activity from a support fragment, a framework fragment or a
 * context.
 */
package com.vellerex.italk.gui.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.vellerex.italk.R;
import com.vellerex.italk.common.PermissionsManager_;
import com.vellerex.italk.gui.managers.SettingsManager_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PermissionsActivity_
    extends PermissionsActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    public static final String PREVIOUS_ACTIVITY_INTENT_EXTRA = "previousActivityIntent";
    public static final String IGNORING_BATTERY_OPTIMIZATIONS_EXTRA = "ignoringBatteryOptimizations";
    /**
     * Collects listeners registered while it is the current notifier during onCreate, and tells
     * them when the content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this notifier current for the registration in init_, then restores the previous
        // one after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged, and through it afterViews and the first initPermissions, after
        // the parent's onCreate has returned.
        setContentView(R.layout.activity_permissions);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Labels are read once here, so initView only swaps between the two stored strings.
        settingButtonText = resources_.getString(R.string.button_setting);
        allowButtonText = resources_.getString(R.string.button_allow);
        devicePolicyManager = ((DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE));
        permissionsManager = PermissionsManager_.getInstance_(this);
        settingsManager = SettingsManager_.getInstance_(this);
        // Extras are read before the saved state; the only restored field does not come from an
        // extra, so the two never overlap.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after each overload means any later layout change re-binds the views and runs
        // afterViews again.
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

    public static PermissionsActivity_.IntentBuilder_ intent(Context context) {
        return new PermissionsActivity_.IntentBuilder_(context);
    }

    public static PermissionsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PermissionsActivity_.IntentBuilder_(fragment);
    }

    public static PermissionsActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new PermissionsActivity_.IntentBuilder_(supportFragment);
    }

    public <T> T getBean(Class<T> name) {
        // Returns null for a class that was never put; the cast is unchecked.
        return ((T) beans_.get(name));
    }

    public <T> void putBean(Class<T> name, T object) {
        beans_.put(name, object);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        textViewPermissions = ((TextView) hasViews.internalFindViewById(R.id.textViewPermissions));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        // All three views must exist in the layout; afterViews and onResume use the toolbar and
        // button directly.
        buttonAllow = ((Button) hasViews.internalFindViewById(R.id.buttonAllow));
        afterViews();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(PREVIOUS_ACTIVITY_INTENT_EXTRA)) {
                // Stays null when the extra is absent; closing this screen depends on it.
                previousActivityIntent = ((Intent) extras_.getParcelable(PREVIOUS_ACTIVITY_INTENT_EXTRA));
            }
            if (extras_.containsKey(IGNORING_BATTERY_OPTIMIZATIONS_EXTRA)) {
                // Read as a Serializable Boolean, so an absent key leaves the field null rather
                // than false.
                ignoringBatteryOptimizations = ((Boolean) extras_.getSerializable(IGNORING_BATTERY_OPTIMIZATIONS_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads both extras so a new intent passed to setIntent replaces them at once.
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only this flag is saved; the missing list and the button state are rebuilt by
        // initPermissions on recreation.
        savedInstanceState.putBoolean("isForegroundPermissionDenied", isForegroundPermissionDenied);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        isForegroundPermissionDenied = savedInstanceState.getBoolean("isForegroundPermissionDenied");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Code 1 is the code openSettings uses for the app settings page; any other code is
            // ignored.
            case  1 :
                onRequestPermissionsResult();
                break;
            default:
                break;
        }
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PermissionsActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PermissionsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PermissionsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PermissionsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment wins, then the framework fragment, then an Activity context.
            if (fragmentSupport_!= null) {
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

        public PermissionsActivity_.IntentBuilder_ previousActivityIntent(Intent value) {
            // The Intent is stored under the key that injectExtras_ reads back with getParcelable.
            return super.extra(PREVIOUS_ACTIVITY_INTENT_EXTRA, value);
        }

        public PermissionsActivity_.IntentBuilder_ ignoringBatteryOptimizations(Boolean value) {
            // Stored under the key that injectExtras_ reads back with getSerializable.
            return super.extra(IGNORING_BATTERY_OPTIMIZATIONS_EXTRA, value);
        }

    }

}
