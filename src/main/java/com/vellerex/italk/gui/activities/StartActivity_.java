/*
 * Wires up StartActivity's fields around the base lifecycle. Before super.onCreate runs, onCreate
 * swaps in a local view-change notifier and then injects dimensions, manager instances, intent
 * extras and saved state. After that it calls baseAfterInject and afterInject. Any later
 * setContentView notifies onViewChanged, which binds the views and then runs baseAfterViews and
 * afterViews. Seven parent notification and dialog methods are rerouted so their work is queued on
 * the UI thread. The nested IntentBuilder_ builds the Intent that opens this activity with up to
 * three extras.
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

import androidx.core.app.ActivityCompat;

import com.vellerex.italk.R;
import com.vellerex.italk.common.PermissionsManager_;
import com.vellerex.italk.gui.managers.ActivityManager_;
import com.vellerex.italk.gui.managers.AddressBookManager_;
import com.vellerex.italk.gui.managers.ApplicationDataManager_;
import com.vellerex.italk.gui.managers.ApplicationVersionsManager_;
import com.vellerex.italk.gui.managers.ChatManager_;
import com.vellerex.italk.gui.managers.ContactImageManager_;
import com.vellerex.italk.gui.managers.LanguageManager_;
import com.vellerex.italk.gui.managers.LocationManager_;
import com.vellerex.italk.gui.managers.SettingsManager_;
import com.vellerex.italk.gui.managers.VoiceManager_;
import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager_;
import com.vellerex.italk.gui.views.helpers.EditGroupDialogHelper_;
import com.vellerex.italk.gui.views.helpers.UpdateVersionDialogsHelper_;
import com.pelberen.sdk.common.SoundManager_;
import com.pelberen.sdk.models.TransmissionType;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.User;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class StartActivity_ extends StartActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These keys must match the string literals used by IntentBuilder_ and onSaveInstanceState; if
     * one side is renamed alone, the extra or saved value is silently read as absent.
     */
    public static final String FOCUS_CONTACT_ID_EXTRA = "focusContactId";
    public static final String SELECTED_TAB_EXTRA = "selectedTab";
    public static final String SHOW_RECOMMENDED_UPDATE_EXTRA = "showRecommendedUpdate";
    /**
     * Holds the listeners that init_ registers; the setContentView overrides fire it so the views
     * are bound after each layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keyed by class with one bean per class; a second putBean for the same class replaces the
     * first, and getBean returns null for a class never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so it can be put back; while ours
        // is current, the register call in init_ attaches this activity to it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the base onCreate already sees the injected managers,
        // extras and restored state.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps later registrations elsewhere from landing on this
        // activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the notifier is restored; the override at 99 still fires
        // onViewChanged because it uses the field directly.
        setContentView(R.layout.activity_start);
    }

    @SuppressWarnings({
        "unchecked"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so a view of the wrong type only fails with ClassCastException
        // where the caller assigns it.
        return ((T) findViewById(id));
    }

    /**
     * Order matters: extras are injected before saved state is restored, so on re-creation a saved
     * value wins. For example, an intent with showRecommendedUpdate true and a bundle holding
     * false leaves the field false.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getResources();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getDimensionPixelSize converts the dimension to whole pixels for the current screen
        // density.
        mainContentStartMargin = resources_.getDimensionPixelSize(R.dimen.main_content_start_margin);
        glancePanelHandleWidth = resources_.getDimensionPixelSize(R.dimen.glance_panel_handle_width);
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
        chatManager = ChatManager_.getInstance_(this);
        editGroupDialogHelper = EditGroupDialogHelper_.getInstance_(this, null);
        // Only extras actually present in the launching Intent overwrite fields; absent keys leave
        // the field defaults in place.
        injectExtras_();
        restoreSavedInstanceState_(savedInstanceState);
        baseAfterInject();
        afterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies, so every new layout re-binds the views and
        // re-runs baseAfterViews and afterViews.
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
     * Usage pattern: intent(context), then optional extras, then start or startForResult on the
     * returned builder.
     */
    public static StartActivity_ .IntentBuilder_ intent(Context context) {
        return new StartActivity_ .IntentBuilder_(context);
    }

    public static StartActivity_ .IntentBuilder_ intent(Fragment fragment) {
        return new StartActivity_ .IntentBuilder_(fragment);
    }

    public static StartActivity_ .IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new StartActivity_ .IntentBuilder_(supportFragment);
    }

    public<T >T getBean(Class<T> clazz) {
        // Unchecked cast of whatever putBean stored; it returns null when nothing was stored for
        // clazz.
        return ((T) beans_ .get(clazz));
    }

    public<T >void putBean(Class<T> clazz, T bean) {
        beans_ .put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // If the current layout lacks one of these ids, findViewById gives null and the field is
        // left null for afterViews.
        coordinatorLayout = hasViews.internalFindViewById(R.id.coordinatorLayout);
        tabHost = hasViews.internalFindViewById(R.id.tabHost);
        tabsContainer = hasViews.internalFindViewById(R.id.tabsContainer);
        inAppNotificationsDrawer = hasViews.internalFindViewById(R.id.inAppNotificationsDrawer);
        glancePanel = hasViews.internalFindViewById(R.id.glancePanel);
        // Base-class view setup runs before this activity's own afterViews.
        baseAfterViews();
        afterViews();
    }

    private void injectExtras_() {
        // getExtras returns null for an Intent without extras, which the guard below turns into a
        // no-op.
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(SHOW_RECOMMENDED_UPDATE_EXTRA)) {
                showRecommendedUpdate = (extras_.getBoolean(SHOW_RECOMMENDED_UPDATE_EXTRA));
            }
            if (extras_.containsKey(SELECTED_TAB_EXTRA)) {
                // The stored Serializable is cast to MainTabs; a value of another type would throw
                // ClassCastException here.
                selectedTab = ((StartActivity.MainTabs) extras_.getSerializable(SELECTED_TAB_EXTRA));
            }
            if (extras_.containsKey(FOCUS_CONTACT_ID_EXTRA)) {
                focusContactId = (extras_.getString(FOCUS_CONTACT_ID_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new Intent re-runs injection, so its extras overwrite the fields; fields whose keys it
        // lacks keep their earlier values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Each key written here must equal the key read in restoreSavedInstanceState_.
        savedInstanceState.putBoolean("firstLaunch", firstLaunch);
        savedInstanceState.putBoolean("failedUpdateDialogDisplay", failedUpdateDialogDisplay);
        savedInstanceState.putBoolean("updateRecommendedDialogDisplay", updateRecommendedDialogDisplay);
        savedInstanceState.putBoolean("updateStepDialogDisplay", updateStepDialogDisplay);
        savedInstanceState.putBoolean("updateReasonDialogDisplay", updateReasonDialogDisplay);
        savedInstanceState.putBoolean("showRecommendedUpdate", showRecommendedUpdate);
        savedInstanceState.putString("focusContactId", focusContactId);
        savedInstanceState.putString("selectedTabId", selectedTabId);
        savedInstanceState.putString("currentFragmentTag", currentFragmentTag);
        savedInstanceState.putString("pttHomeTabQuery", pttHomeTabQuery);
        savedInstanceState.putBoolean("isGlobalSearchMode", isGlobalSearchMode);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // The bundle is null on a first launch, so fields keep their defaults and injected extras.
        if (savedInstanceState == null) {
            return ;
        }
        // A missing key reads as false for booleans and null for strings, so partial bundles reset
        // those fields.
        firstLaunch = savedInstanceState.getBoolean("firstLaunch");
        failedUpdateDialogDisplay = savedInstanceState.getBoolean("failedUpdateDialogDisplay");
        updateRecommendedDialogDisplay = savedInstanceState.getBoolean("updateRecommendedDialogDisplay");
        updateStepDialogDisplay = savedInstanceState.getBoolean("updateStepDialogDisplay");
        updateReasonDialogDisplay = savedInstanceState.getBoolean("updateReasonDialogDisplay");
        showRecommendedUpdate = savedInstanceState.getBoolean("showRecommendedUpdate");
        focusContactId = savedInstanceState.getString("focusContactId");
        selectedTabId = savedInstanceState.getString("selectedTabId");
        currentFragmentTag = savedInstanceState.getString("currentFragmentTag");
        pttHomeTabQuery = savedInstanceState.getString("pttHomeTabQuery");
        isGlobalSearchMode = savedInstanceState.getBoolean("isGlobalSearchMode");
    }

    @Override
    protected void showLocationRequestDialog() {
        // Posts the parent's dialog call to the main thread with no delay; it runs later, even
        // when the call comes from the main thread, so the dialog is not shown yet when this
        // method returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StartActivity_ .super.showLocationRequestDialog();
            }

        }
        , 0);
    }

    @Override
    protected void sendEditGroupExpirationTimeSuccessNotification(final Group group, final int timeInMinutes) {
        // Parameters are final so the Runnable can capture them for the deferred call on the UI
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StartActivity_ .super.sendEditGroupExpirationTimeSuccessNotification(group, timeInMinutes);
            }

        }
        , 0);
    }

    @Override
    protected void sendRemovedGroupNotification(final Group group) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StartActivity_ .super.sendRemovedGroupNotification(group);
            }

        }
        , 0);
    }

    @Override
    protected void sendExpirationTimeNotification(final Group group, final int timeInMinutes) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StartActivity_ .super.sendExpirationTimeNotification(group, timeInMinutes);
            }

        }
        , 0);
    }

    /**
     * All five values are captured and passed unchanged to the parent on the UI thread.
     */
    @Override
    protected void sendContactTransmissionChangeInAppNotification(final String contactId, final String contactSpeakerId, final String contactSpeakerName, final String contactSpeakerRoleColor, final TransmissionType transmissionType) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StartActivity_ .super.sendContactTransmissionChangeInAppNotification(contactId, contactSpeakerId, contactSpeakerName, contactSpeakerRoleColor, transmissionType);
            }

        }
        , 0);
    }

    @Override
    protected void sendUserEmergencyInAppNotification(final User user) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StartActivity_ .super.sendUserEmergencyInAppNotification(user);
            }

        }
        , 0);
    }

    @Override
    protected void removeUserEmergencyInAppNotification(final String id) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StartActivity_ .super.removeUserEmergencyInAppNotification(id);
            }

        }
        , 0);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<StartActivity_ .IntentBuilder_>
    {

        /**
         * At most one of the two fragment fields is set, and it decides which API launches the
         * activity.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, StartActivity_ .class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The host activity of the fragment serves as the context for building the Intent.
            super(fragment.getActivity(), StartActivity_ .class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), StartActivity_ .class);
            fragmentSupport_ = fragment;
        }

        /**
         * Chooses the launcher in priority order: support fragment, then platform fragment, then
         * an Activity context. A plain Context such as an application context falls back to
         * startActivity, which drops requestCode, so no result is delivered.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // This path passes no launch options, so any options set on the builder are
                // ignored here.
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

        public StartActivity_ .IntentBuilder_ showRecommendedUpdate(boolean showRecommendedUpdate) {
            // Adds the boolean under the same key that injectExtras_ reads back; the builder
            // returns itself for chaining.
            return super.extra("showRecommendedUpdate" , showRecommendedUpdate);
        }

        public StartActivity_ .IntentBuilder_ selectedTab(MainTabs selectedTab) {
            return super.extra("selectedTab" , selectedTab);
        }

        public StartActivity_ .IntentBuilder_ focusContactId(String focusContactId) {
            return super.extra("focusContactId" , focusContactId);
        }

    }

}
