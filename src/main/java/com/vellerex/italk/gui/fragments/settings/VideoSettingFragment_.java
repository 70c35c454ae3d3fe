/*
 * Adds AndroidAnnotations wiring to VideoSettingFragment. onCreate inflates
 * R.xml.preferences_video through the overridden addPreferencesFromResource, which binds the max
 * bandwidth list and the video checkbox, attaches listeners that forward to preferenceIntChanged
 * and preferenceBooleanChanged, and then runs afterPreferences. After the view is created, the
 * notifier swapped in during onCreate calls onViewChanged, which runs afterViews. Beans are kept
 * in a class-keyed map, and the static builder returns an instance with its arguments attached.
 */
package com.vellerex.italk.gui.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.vellerex.italk.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoSettingFragment_
        extends VideoSettingFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must come before init_, whose registration goes to the current notifier. The
        // old notifier is restored below.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which prepares the preference manager that inflation needs.
        // This call also triggers afterPreferences.
        addPreferencesFromResource(R.xml.preferences_video);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists, that is, before onCreateView or after onDestroyView.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Nothing is injected here; the only step is the listener registration.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, so afterViews runs only once getView() is non-null.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> clazz) {
        return (T) beans_.get(clazz);
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    @Override
    public void addPreferencesFromResource(int preferencesResId) {
        super.addPreferencesFromResource(preferencesResId);
        // Either lookup is null if its key is absent from the XML. Its listener is then skipped,
        // but afterPreferences still uses both fields.
        prefMaxBandWidth = (ListPreference)findPreference(getString(R.string.key_pref_max_band_width));
        prefVideoEnabled = (CheckBoxPreference)findPreference(getString(R.string.key_pref_use_video));
        if (prefMaxBandWidth != null) {
            prefMaxBandWidth.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    // A list value such as "3" is parsed to 3, and a non-integer entry value would
                    // throw NumberFormatException. Returning true lets the new value be stored.
                    preferenceIntChanged((Preference) preference, Integer.valueOf((String)value));
                    return true;
                }
            });
        }
        if (prefVideoEnabled != null) {
            prefVideoEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    // Checkbox values arrive as Boolean, so a direct cast is enough.
                    preferenceBooleanChanged((Preference) preference, ((Boolean) value));
                    return true;
                }
            });
        }
        // Called only after both fields are bound, because afterPreferences reads them.
        afterPreferences();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, VideoSettingFragment> {

        @Override
        public VideoSettingFragment build() {
            // Attaches the builder's args bundle to a new subclass instance and returns it as
            // VideoSettingFragment.
            VideoSettingFragment_ fragment_ = new VideoSettingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
