/*
 * Extends the location settings fragment with the lifecycle wiring that fills its fields and calls
 * its hooks, using AndroidAnnotations view-change notification. onCreate loads the location
 * preference XML, looks up the three preferences by key, attaches change listeners that forward to
 * the parent's handlers, and runs afterPreferences. Later, onViewCreated triggers afterViews
 * through a notifier this fragment registered with. The class also keeps the root view for id
 * lookups, a class-keyed bean map, and a builder that creates instances with arguments.
 */
package com.vellerex.italk.gui.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.views.widgets.ValidatedNumericEditTextPreference;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocationSettingsFragment_ extends LocationSettingsFragment implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier that onViewCreated fires; this fragment registers itself on it during
     * onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Root view from onCreateView, cleared in onDestroyView so the old hierarchy is not kept
     * alive; it is null outside that span.
     */
    private View contentView_;

    /**
     * The Fragment will be notified of the OnViewChanged event by the onViewChangedNotifier_.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is made the current one so that init_ registers this fragment on it, and
        // the previous notifier is restored before onCreate returns.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which sets up the preference manager that loading the XML
        // needs; the override below then wires the listeners and calls afterPreferences.
        addPreferencesFromResource(R.xml.preferences_location);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({"unchecked", "TypeParameterUnusedInFormals", "UnusedDeclaration", "hiding"})
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, when no view is held.
        return (T) (contentView_ == null ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }


    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on this fragment, which runs afterViews now that the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings({"hiding", "TypeParameterUnusedInFormals", "unchecked", "UnusedDeclaration"})
    @Override
    public <T> T getBean(Class<T> clazz) {
        // Yields null for a class never stored with putBean.
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        // Holds one bean per class; a second put for the same class replaces the first.
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    /**
     * Each load of a preference resource finds the three preferences again by key and rewires
     * them. A key missing from the XML leaves its field null and gets no listener.
     */
    public void addPreferencesFromResource(int resId) {
        super.addPreferencesFromResource(resId);
        prefLocationEnabled = (CheckBoxPreference) findPreference(getString(R.string.key_pref_use_location));
        prefLocationInterval = (ValidatedNumericEditTextPreference) findPreference(getString(R.string.key_pref_location_interval));
        prefLocationThreshold = (ValidatedNumericEditTextPreference) findPreference(getString(R.string.key_pref_location_threshold));
        if (prefLocationEnabled != null) {
            prefLocationEnabled.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    preferenceBooleanChanged(preference, (Boolean) newValue);
                    // Returning true lets the new checkbox value be stored.
                    return true;
                }

            });
        }
        if (prefLocationInterval != null) {
            prefLocationInterval.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Both numeric fields share prefStringChanged, which updates the summary of
                    // whichever preference fired.
                    prefStringChanged((String) newValue, preference);
                    return true;
                }

            });
        }
        if (prefLocationThreshold != null) {
            prefLocationThreshold.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    prefStringChanged((String) newValue, preference);
                    return true;
                }

            });
        }
        // Runs last so the summaries and enabled states are set from the preferences just found.
        afterPreferences();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, LocationSettingsFragment> {

        @Override
        public LocationSettingsFragment build() {
            // Builds the concrete subclass so the wiring above is in place; args carries whatever
            // the builder collected.
            LocationSettingsFragment_ fragment_ = new LocationSettingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
