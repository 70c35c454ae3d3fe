/*
 * Extends the pin-contact screen with setup and view binding. In onCreate it reads the
 * selectedContactType argument, gets the settings and address book manager instances, and
 * registers for view notifications. It then inflates the fragment_default_group layout. After the
 * view is created it binds searchViewPanel and calls afterViews, which depends on the managers set
 * earlier. A nested builder stores the argument under the key that the injection step later reads.
 */
package com.vellerex.italk.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.AddressBookManager_;
import com.vellerex.italk.gui.managers.SettingsManager_;
import com.vellerex.italk.gui.models.SelectedContactType;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PinnedContactFragment_ extends PinnedContactFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Must stay equal to the literal key the builder writes in selectedContactType().
     */
    public static final String SELECTED_CONTACT_TYPE_ARG = "selectedContactType";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the base class returns no view.
            contentView_ = inflater.inflate(R.layout.fragment_default_group, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clears the view references; they are bound again when a new view is created.
        searchViewPanel = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this instance's notifier so the registration in init_ attaches to it, then
        // restores the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Managers are set here during onCreate, before onViewCreated triggers afterViews, which
        // reads addressBookManager.
        settingsManager = SettingsManager_.getInstance_(getActivity());
        addressBookManager = AddressBookManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null if the layout has no searchViewPanel; the onResume and onPause code checks for
        // that.
        searchViewPanel = hasViews.internalFindViewById(R.id.searchViewPanel);
        // Called after binding, so the list fragment is set up only once the view exists.
        afterViews();
    }

    /**
     * Beans stored by class; getBean returns null for an unknown class, and putBean replaces an
     * earlier one.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, PinnedContactFragment> {

        @Override
        public PinnedContactFragment build() {
            PinnedContactFragment_ fragment_ = new PinnedContactFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ selectedContactType(SelectedContactType selectedContactType) {
            // Stored as Serializable and read back with getSerializable in
            // injectFragmentArguments_.
            args.putSerializable("selectedContactType", selectedContactType);
            return this;
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments, or without the key, selectedContactType keeps its current value,
        // which is null on a fresh instance.
        if (args != null) {
            if (args.containsKey(SELECTED_CONTACT_TYPE_ARG)) {
                selectedContactType = ((SelectedContactType) args.getSerializable(SELECTED_CONTACT_TYPE_ARG));
            }
        }
    }
}
