/*
 * Subclass of MapTypeAndFiltersFragment that fetches its location, map and settings managers,
 * inflates its layout and assigns its switch and radio group fields. onCreate temporarily installs
 * this instance's notifier so init_ can register the fragment and fetch the managers before the
 * superclass's onCreate runs. onCreateView inflates fragment_map_type_and_filters through data
 * binding when the superclass returns no view. onViewCreated then fires the notifier, whose
 * onViewChanged assigns the three view fields and runs afterViews. onDestroyView unbinds and nulls
 * those fields, a state the superclass's null checks cover.
 */
package com.vellerex.italk.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.LocationManager_;
import com.vellerex.italk.gui.managers.MapManager_;
import com.vellerex.italk.gui.managers.SettingsManager_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MapTypeAndFiltersFragment_
    extends MapTypeAndFiltersFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance; init_ registers the fragment on it and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private ViewDataBinding viewDataBinding_;
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in init_ goes to whichever notifier is current, so this one is swapped in
        // first and the previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists, so a notification at that point would assign null
        // fields.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The binding exists only on this branch, when the superclass returns no view;
        // attachToParent is false because the fragment manager adds the root.
        if (contentView_ == null) {
            viewDataBinding_ = DataBindingUtil.inflate(LayoutInflater.from(getActivity()), R.layout.fragment_map_type_and_filters, container, false);
            contentView_ = viewDataBinding_.getRoot();
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once the root is cleared, lookups return null, and nulling the view fields keeps the
        // destroyed hierarchy from being held.
        contentView_ = null;
        viewDataBinding_.unbind();
        viewDataBinding_ = null;
        switchFilterCameras = null;
        switchFilterUsers = null;
        radioGroupMapTypeOptions = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The managers are fetched before super.onCreate, so they are set before afterViews and
        // onResume use them.
        locationManager = LocationManager_.getInstance_(getActivity());
        mapManager = MapManager_.getInstance_(getActivity());
        settingsManager = SettingsManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which assigns the view fields and then runs afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A layout without one of these ids leaves that field null, which the superclass's null
        // checks in afterViews, onResume and onPause allow.
        switchFilterCameras = ((SwitchCompat) hasViews.internalFindViewById(R.id.switchFilterCameras));
        switchFilterUsers = ((SwitchCompat) hasViews.internalFindViewById(R.id.switchFilterUsers));
        radioGroupMapTypeOptions = ((RadioGroup) hasViews.internalFindViewById(R.id.radioGroupMapTypeOptions));
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, MapTypeAndFiltersFragment>
    {


        @Override
        public MapTypeAndFiltersFragment build() {
            // This builder adds no setters of its own; the fragment receives the base builder's
            // args bundle as its arguments.
            MapTypeAndFiltersFragment_ fragment_ = new MapTypeAndFiltersFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
