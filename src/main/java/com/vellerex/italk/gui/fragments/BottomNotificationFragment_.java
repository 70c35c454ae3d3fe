/*
 * Subclass that supplies the fragment's managers, helpers and view, and moves redraws onto the UI
 * thread. onCreate installs its own view-change notifier while init_ registers the fragment and
 * gets each dependency through getInstance_, then restores the previous notifier. onCreateView
 * inflates fragment_bottom_notification when the base class returns no view, and onViewCreated
 * fires the notifier, whose callback looks up bottomNotificationView before onResume uses it. Both
 * update overrides go through UiThreadExecutor: redraws run with no delay, and the PTT-to-info
 * revert runs after 2000 ms. Instances come from builder().
 */
package com.vellerex.italk.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.ActivityManager_;
import com.vellerex.italk.gui.managers.AddressBookManager_;
import com.vellerex.italk.gui.managers.ApplicationDataManager_;
import com.vellerex.italk.gui.managers.LocationManager_;
import com.vellerex.italk.gui.managers.SettingsManager_;
import com.vellerex.italk.gui.managers.VoiceManager_;
import com.vellerex.italk.gui.views.helpers.BottomNotificationHelper_;
import com.vellerex.italk.gui.views.helpers.DialogHelper_;
import com.vellerex.italk.gui.views.widgets.BottomNotificationView;
import com.pelberen.sdk.models.PttState;
import com.pelberen.sdk.models.sip.CallStateReason;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BottomNotificationFragment_
        extends BottomNotificationFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier it replaces, so that one can be restored once init_
        // has registered with this fragment's own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view exists or after it is destroyed.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Not attached to the container (false); the fragment framework adds the returned view
            // itself.
            contentView_ = inflater.inflate(R.layout.fragment_bottom_notification, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the destroyed view hierarchy; bottomNotificationView is looked up again on the
        // next onViewCreated.
        contentView_ = null;
        this.bottomNotificationView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        bottomNotificationHelper = BottomNotificationHelper_.getInstance_(getActivity(), this);
        settingsManager = SettingsManager_.getInstance_(getActivity());
        voiceManager = VoiceManager_.getInstance_(getActivity());
        activityManager = ActivityManager_.getInstance_(getActivity());
        addressBookManager = AddressBookManager_.getInstance_(getActivity());
        applicationDataManager = ApplicationDataManager_.getInstance_(getActivity());
        dialogHelper = DialogHelper_.getInstance_(getActivity(), this);
        locationManager = LocationManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after contentView_ is set, so the lookup by id can find the
        // view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Per-fragment beans keyed by class; getBean returns null for a class that was never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null if the id is missing from the layout; a view of another type there would fail the
        // cast.
        bottomNotificationView = (BottomNotificationView) hasViews.internalFindViewById(R.id.bottomNotificationView);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, BottomNotificationFragment> {

        @Override
        public BottomNotificationFragment build() {
            BottomNotificationFragment_ fragment_ = new BottomNotificationFragment_();
            // Arguments collected by the builder become the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

    @Override
    protected void updatePttToInfoMessageWithDelay() {
        // Replaces the base call with one run 2000 ms later on the UI thread; the qualified super
        // call reaches the base body from inside the Runnable.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BottomNotificationFragment_.super.updatePttToInfoMessageWithDelay();
            }
        }, 2000L);
    }

    @Override
    public void updateBottomNotificationView(final PttState pttState, final CallStateReason callStateReason) {
        // Runs the base redraw on the UI thread, so handlers subscribed with the default posting
        // mode can call it from any thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                BottomNotificationFragment_.super.updateBottomNotificationView(pttState, callStateReason);
            }
        }, 0L);
    }
}
