/*
 * Wires GeneralTechnicianSettingsFragment at runtime through the AndroidAnnotations API. onCreate
 * fetches the SettingsManager and loads the technician preference XML. The overridden
 * addPreferencesFromResource then binds the four preference fields, attaches their change
 * listeners and fills the summaries. When the view is created, this fragment's own
 * OnViewChangedNotifier calls onViewChanged, which runs afterViews. Instances come from builder(),
 * whose build() sets the collected argument bundle.
 */
package com.vellerex.italk.gui.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.SettingsManager_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GeneralTechnicianSettingsFragment_
    extends GeneralTechnicianSettingsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Registration in init_ reaches this notifier only because onCreate installs it as the current
     * one first.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    private void init_(Bundle savedInstanceState) {
        settingsManager = SettingsManager_.getInstance_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier for the duration of init_ and restores the earlier one
        // afterwards, so registrations made elsewhere later don't land on this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which sets up the PreferenceManager the XML is inflated
        // into. The inherited onCreatePreferences is empty, so this call is what populates the
        // screen.
        addPreferencesFromResource(R.xml.preferences_technician_general);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Set in onCreateView and cleared in onDestroyView; internalFindViewById returns null outside
     * that span.
     */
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
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, and thus afterViews, each time a view is created, after the
        // superclass has finished its own setup.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        // Returns null for a class never stored. The cast holds because putBean only accepts a
        // value of the key's type.
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // There are no view fields to bind here, so only afterViews runs.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, GeneralTechnicianSettingsFragment>
    {


        @Override
        public GeneralTechnicianSettingsFragment build() {
            GeneralTechnicianSettingsFragment_ fragment_ = new GeneralTechnicianSettingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

    @Override
    public void addPreferencesFromResource(int res) {
        // Calls the superclass first so findPreference can see the preferences just inflated from
        // res.
        super.addPreferencesFromResource(res);
        // A missing key yields null, which the listener blocks below skip. A preference of another
        // type under that key would throw ClassCastException on the cast.
        prefEnvironmentType = (ListPreference) findPreference(getString(R.string.key_pref_environment_type));
        prefApplicationVersionInterval = (EditTextPreference) findPreference(getString(R.string.key_pref_application_version_interval));
        prefNotifyRecommendedVersionInterval = (EditTextPreference) findPreference(getString(R.string.key_pref_notify_recommended_version_interval));
        prefCallsMode = (ListPreference) findPreference(getString(R.string.key_pref_calls_mode));
        {
            Preference preference = prefEnvironmentType;
            if (preference!= null) {
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                    @Override
                    public boolean onPreferenceChange(Preference preference, Object objValue) {
                        // List values arrive as strings, so an entry value of "2" becomes 2. Entry
                        // values must be integer strings, or Integer.valueOf throws.
                        preferenceIntChanged(preference, Integer.valueOf(((String) objValue)));
                        // Returning true lets the preference save the new value.
                        return true;
                    }

                });
            }
        }
        {
            Preference preference = prefCallsMode;
            if (preference!= null) {
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                    @Override
                    public boolean onPreferenceChange(Preference preference, Object objValue) {
                        preferenceIntChanged(preference, Integer.valueOf(((String) objValue)));
                        return true;
                    }

                });
            }
        }
        {
            Preference preference = prefApplicationVersionInterval;
            if (preference!= null) {
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                    @Override
                    public boolean onPreferenceChange(Preference preference, Object objValue) {
                        // Text values are passed through unparsed.
                        prefStringChanged(((String) objValue), preference);
                        return true;
                    }

                });
            }
        }
        {
            Preference preference = prefNotifyRecommendedVersionInterval;
            if (preference!= null) {
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                    @Override
                    public boolean onPreferenceChange(Preference preference, Object objValue) {
                        prefStringChanged(((String) objValue), preference);
                        return true;
                    }

                });
            }
        }
        // Runs last so every preference field is assigned before the summaries are read.
        afterPreferences();
    }

}
