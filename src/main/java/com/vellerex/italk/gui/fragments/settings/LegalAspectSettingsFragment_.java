/*
 * Runs the setup for LegalAspectSettingsFragment through the AndroidAnnotations API. onCreate
 * reads the four arguments and fetches ServiceConnectionManager and DialogHelper. onCreateView
 * inflates fragment_legal_aspects_settings through data binding when the superclass returns no
 * view. onViewChanged binds the RecyclerView and device-info row, then runs afterViews. builder()
 * collects the title, list, actions and device-info arguments for a new instance.
 */
package com.vellerex.italk.gui.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager_;
import com.vellerex.italk.gui.views.helpers.DialogHelper_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LegalAspectSettingsFragment_
    extends LegalAspectSettingsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle keys written by FragmentBuilder_ and read back in injectFragmentArguments_.
     */
    public final static String ARRAY_RES_ID_ARG = "arrayResId";
    public final static String NAVIGATE_ACTIONS_RES_ID_ARG = "navigateActionsResId";
    public final static String SHOW_DEVICE_INFO_ARG = "showDeviceInfo";
    public final static String TITLE_ARG = "title";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * Only assigned when the layout is inflated here through DataBindingUtil.
     */
    private ViewDataBinding viewDataBinding_;

    /**
     * Runs inside onCreate, so arguments and helpers are in place before the view exists and
     * afterViews reads them.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        serviceConnectionManager = ServiceConnectionManager_.getInstance_(getActivity());
        // DialogHelper also receives this fragment, not just the activity.
        dialogHelper = DialogHelper_.getInstance_(getActivity(), this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps this fragment's notifier current only while init_ registers the listener.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private View contentView_;

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflates with the activity's inflater; the binding is kept so it can be unbound in
            // onDestroyView.
            viewDataBinding_ = DataBindingUtil.inflate(LayoutInflater.from(getActivity()), R.layout.fragment_legal_aspects_settings, container, false);
            contentView_ = viewDataBinding_.getRoot();
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Releases the data binding before the reference is dropped.
        viewDataBinding_.unbind();
        viewDataBinding_ = null;
        // View references are cleared along with the view so they don't outlive it.
        recyclerView = null;
        deviceInfoPart = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Both views are looked up in contentView_ and are null if the layout lacks the ID.
        recyclerView = (RecyclerView) hasViews.internalFindViewById(R.id.recyclerView);
        deviceInfoPart = (RelativeLayout) hasViews.internalFindViewById(R.id.deviceInfoPart);
        // Runs after recyclerView and deviceInfoPart are bound, since afterViews configures both.
        afterViews();
        afterViews();
    }

    private void injectFragmentArguments_() {
        // A missing key keeps the field default: -1 for title and arrayResId, 0 for
        // navigateActionsResId, false for showDeviceInfo.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getInt(TITLE_ARG);
            }
            if (args_.containsKey(ARRAY_RES_ID_ARG)) {
                arrayResId = args_.getInt(ARRAY_RES_ID_ARG);
            }
            if (args_.containsKey(NAVIGATE_ACTIONS_RES_ID_ARG)) {
                navigateActionsResId = args_.getInt(NAVIGATE_ACTIONS_RES_ID_ARG);
            }
            if (args_.containsKey(SHOW_DEVICE_INFO_ARG)) {
                showDeviceInfo = args_.getBoolean(SHOW_DEVICE_INFO_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, LegalAspectSettingsFragment>
    {


        @Override
        public LegalAspectSettingsFragment build() {
            // Builds the subclass so injection happens, attaching the argument bundle collected by
            // the setters.
            LegalAspectSettingsFragment_ fragment_ = new LegalAspectSettingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Setters store values under the matching keys and return the builder, e.g.
         * builder().arrayResId(id).showDeviceInfo(true).build().
         */
        public FragmentBuilder_ title(int title) {
            args.putInt(TITLE_ARG, title);
            return this;
        }

        public FragmentBuilder_ arrayResId(int arrayResId) {
            args.putInt(ARRAY_RES_ID_ARG, arrayResId);
            return this;
        }

        public FragmentBuilder_ navigateActionsResId(int navigateActionsResId) {
            args.putInt(NAVIGATE_ACTIONS_RES_ID_ARG, navigateActionsResId);
            return this;
        }

        public FragmentBuilder_ showDeviceInfo(boolean showDeviceInfo) {
            args.putBoolean(SHOW_DEVICE_INFO_ARG, showDeviceInfo);
            return this;
        }

    }

}
