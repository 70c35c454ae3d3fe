/*
 * Runs the setup for GlanceSettingsFragment through the AndroidAnnotations API. onCreate reads the
 * isTechnicianSettings and showPrivacyAndPolicy arguments and fetches the SettingsManager.
 * onCreateView inflates fragment_glance_settings when the superclass returns no view. After
 * onViewCreated, onViewChanged finds the title, back button and developed-by views and calls
 * afterViews. builder() collects the two flags into an argument bundle for a new instance.
 */
package com.vellerex.italk.gui.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.SettingsManager_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GlanceSettingsFragment_
    extends GlanceSettingsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument keys shared by the builder setters and injectFragmentArguments_.
     */
    public final static String IS_TECHNICIAN_SETTINGS_ARG = "isTechnicianSettings";
    public final static String SHOW_PRIVACY_AND_POLICY_ARG = "showPrivacyAndPolicy";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    /**
     * Arguments and the manager are set here, inside onCreate, so both are ready before afterViews
     * branches on isTechnicianSettings and before back presses use the manager.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        settingsManager = SettingsManager_.getInstance_(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is put back after init_, so only this fragment's registration goes
        // to onViewChangedNotifier_.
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
        // Falls back to this fragment's own layout when the superclass supplies none.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_glance_settings, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references once the view is gone. Code that can run later, such as
        // onBackPressed, must check them for null.
        contentView_ = null;
        textViewTitle = null;
        BackButton = null;
        textViewDevelopedBy = null;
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
        // Looked up in contentView_; an ID missing from the layout leaves the field null.
        textViewTitle = (TextView) hasViews.internalFindViewById(R.id.textViewTitle);
        BackButton = (ImageView) hasViews.internalFindViewById(R.id.BackButton);
        textViewDevelopedBy = (TextView) hasViews.internalFindViewById(R.id.textViewDevelopedBy);
        // Called after the three views are bound, because afterViews uses the back button and the
        // developed-by text.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A missing bundle or key keeps the field's default of false.
        if (args_!= null) {
            if (args_.containsKey(IS_TECHNICIAN_SETTINGS_ARG)) {
                isTechnicianSettings = args_.getBoolean(IS_TECHNICIAN_SETTINGS_ARG);
            }
            if (args_.containsKey(SHOW_PRIVACY_AND_POLICY_ARG)) {
                showPrivacyAndPolicy = args_.getBoolean(SHOW_PRIVACY_AND_POLICY_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, GlanceSettingsFragment>
    {


        @Override
        public GlanceSettingsFragment build() {
            GlanceSettingsFragment_ fragment_ = new GlanceSettingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes into the builder's args and returns the builder for chaining, e.g.
         * builder().isTechnicianSettings(true).build().
         */
        public FragmentBuilder_ isTechnicianSettings(boolean isTechnicianSettings) {
            args.putBoolean(IS_TECHNICIAN_SETTINGS_ARG, isTechnicianSettings);
            return this;
        }

        public FragmentBuilder_ showPrivacyAndPolicy(boolean showPrivacyAndPolicy) {
            args.putBoolean(SHOW_PRIVACY_AND_POLICY_ARG, showPrivacyAndPolicy);
            return this;
        }

    }

}
