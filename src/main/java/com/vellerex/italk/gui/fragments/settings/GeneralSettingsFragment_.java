/*
 * Concrete general settings fragment. During onCreate it installs the manager singletons and loads
 * preferences_general; its override of addPreferencesFromResource looks up each preference by its
 * string-resource key, attaches listeners and fills summaries through afterPreferences. Change
 * listeners forward new values to prefStringChanged for text fields, or parse them as integer
 * indexes for preferenceIntChanged for lists, and the header items open sub-pages. A per-instance
 * OnViewChangedNotifier is made current while init_ registers this fragment and is fired from
 * onViewCreated, which runs afterViews. builder() creates instances with arguments attached.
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
import com.vellerex.italk.gui.managers.LoginManager_;
import com.vellerex.italk.gui.managers.SettingsManager_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Implements BeanHolder for class-keyed storage, HasViews for view lookup, and
 * OnViewChangedListener to receive the view-created callback.
 */
public final class GeneralSettingsFragment_
    extends GeneralSettingsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Root view returned by onCreateView; it is null before the view is created and after it is
     * destroyed.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans stored per class through the BeanHolder methods, with at most one entry per class.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ targets the current static notifier, so this
        // fragment's own notifier is made current first and the prior one is put back at the end
        // of onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before the preferences load because afterPreferences reads loginManager and
        // the environment listener uses settingsManager.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, which sets up the preference manager that inflation and
        // findPreference rely on; this call also triggers the lookups and listener wiring in the
        // override below.
        addPreferencesFromResource(R.xml.preferences_general);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no view is attached.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the PreferenceFragmentCompat root so internalFindViewById can search it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so lookups do not reach a destroyed view.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Both managers are obtained through getInstance_ with the hosting activity as context.
        settingsManager = SettingsManager_.getInstance_(getActivity());
        loginManager = LoginManager_.getInstance_(getActivity());
        // Registers with the notifier made current in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after super.onViewCreated so the view exists when afterViews styles it.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static GeneralSettingsFragment_.FragmentBuilder_ builder() {
        // Each call returns a fresh builder.
        return new GeneralSettingsFragment_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    public<T extends Object> T getBean(Class<T> beanClass) {
        // Returns null for a class never stored; the cast holds because putBean stores each bean
        // under its own class.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T extends Object> void putBean(Class<T> beanClass, T bean) {
        // A second bean for the same class replaces the first.
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Reached through the notifier fired in onViewCreated.
        afterViews();
    }

    @Override
    public void addPreferencesFromResource(int resId) {
        // The superclass loads the XML first so the findPreference calls below can see the new
        // items.
        super.addPreferencesFromResource(resId);
        // Each cast assumes the key maps to a preference of that type in the XML; a missing key
        // leaves the field null, and its listener block below is skipped.
        prefEnvironmentType = (ListPreference) findPreference(getString(R.string.key_pref_environment_type));
        prefLogLevel = (ListPreference) findPreference(getString(R.string.key_pref_log_level));
        prefWssUrl = (EditTextPreference) findPreference(getString(R.string.key_pref_wss_url));
        prefMessagingUrl = (EditTextPreference) findPreference(getString(R.string.key_pref_messaging_url));
        prefWssSyncInterval = (EditTextPreference) findPreference(getString(R.string.key_pref_WSS_sync_interval));
        prefApplicationVersionInterval = (EditTextPreference) findPreference(getString(R.string.key_pref_application_version_interval));
        prefEmergencyCallPriority = (EditTextPreference) findPreference(getString(R.string.key_pref_emergency_call_priority));
        prefNotifyRecommendedVersionInterval = (EditTextPreference) findPreference(getString(R.string.key_pref_notify_recommended_version_interval));
        prefLanguage = (ListPreference) findPreference(getString(R.string.key_pref_language));
        prefLoginType = (ListPreference) findPreference(getString(R.string.key_pref_login_type));
        prefSessionTimeout = (EditTextPreference) findPreference(getString(R.string.key_pref_session_timeout));
        prefImei = (EditTextPreference) findPreference(getString(R.string.key_pref_imei));
        prefImsi = (EditTextPreference) findPreference(getString(R.string.key_pref_imsi));
        {
            if (prefWssUrl!= null) {
                // Text preference listeners pass the new string on and return true, so the new
                // value is saved even when the summary is left unchanged.
                prefWssUrl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                    @Override
                    public boolean onPreferenceChange(Preference preference, Object object) {
                        // prefStringChanged takes the value first and the preference second, the
                        // reverse of preferenceIntChanged.
                        GeneralSettingsFragment_.this.prefStringChanged(((String) object), preference);
                        return true;
                    }

                });
            }
        }
        {
            if (prefMessagingUrl!= null) {
                prefMessagingUrl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                    @Override
                    public boolean onPreferenceChange(Preference preference, Object object) {
                        GeneralSettingsFragment_.this.prefStringChanged(((String) object), preference);
                        return true;
                    }

                });
            }
        }
        {
            if (prefWssSyncInterval!= null) {
                prefWssSyncInterval.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                    @Override
                    public boolean onPreferenceChange(Preference preference, Object object) {
                        GeneralSettingsFragment_.this.prefStringChanged(((String) object), preference);
                        return true;
                    }

                });
            }
        }
        {
            if (prefApplicationVersionInterval!= null) {
                prefApplicationVersionInterval.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                    @Override
                    public boolean onPreferenceChange(Preference preference, Object object) {
                        GeneralSettingsFragment_.this.prefStringChanged(((String) object), preference);
                        return true;
                    }

                });
            }
        }
        {
            if (prefNotifyRecommendedVersionInterval!= null) {
                prefNotifyRecommendedVersionInterval.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                    @Override
                    public boolean onPreferenceChange(Preference preference, Object object) {
                        GeneralSettingsFragment_.this.prefStringChanged(((String) object), preference);
                        return true;
                    }

                });
            }
        }
        {
            if (prefSessionTimeout!= null) {
                prefSessionTimeout.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                    @Override
                    public boolean onPreferenceChange(Preference preference, Object object) {
                        GeneralSettingsFragment_.this.prefStringChanged(((String) object), preference);
                        return true;
                    }

                });
            }
        }
        {
            if (prefEmergencyCallPriority!= null) {
                prefEmergencyCallPriority.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                    @Override
                    public boolean onPreferenceChange(Preference preference, Object object) {
                        GeneralSettingsFragment_.this.prefStringChanged(((String) object), preference);
                        return true;
                    }

                });
            }
        }
        {
            if (prefLogLevel!= null) {
                prefLogLevel.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                    @Override
                    public boolean onPreferenceChange(Preference preference, Object object) {
                        // List values arrive as strings such as "3" and are parsed to index 3; a
                        // non-numeric value makes Integer.valueOf throw NumberFormatException.
                        GeneralSettingsFragment_.this.preferenceIntChanged(preference, Integer.valueOf(((String) object)));
                        return true;
                    }

                });
            }
        }
        {
            if (prefLanguage!= null) {
                prefLanguage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                    @Override
                    public boolean onPreferenceChange(Preference preference, Object object) {
                        GeneralSettingsFragment_.this.preferenceIntChanged(preference, Integer.valueOf(((String) object)));
                        return true;
                    }

                });
            }
        }
        {
            if (prefEnvironmentType!= null) {
                prefEnvironmentType.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                    @Override
                    public boolean onPreferenceChange(Preference preference, Object object) {
                        GeneralSettingsFragment_.this.preferenceIntChanged(preference, Integer.valueOf(((String) object)));
                        // Returning true lets the ListPreference keep the chosen value after the
                        // summary and the settings manager are updated.
                        return true;
                    }

                });
            }
        }
        {
            if (prefLoginType!= null) {
                prefLoginType.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                    @Override
                    public boolean onPreferenceChange(Preference preference, Object object) {
                        GeneralSettingsFragment_.this.preferenceIntChanged(preference, Integer.valueOf(((String) object)));
                        return true;
                    }

                });
            }
        }
        {
            // Header items have no field; each is looked up here only to attach a click handler
            // that opens its sub-page, and returning true marks the click as handled.
            Preference key_setting_header_ptt = (Preference) findPreference(getString(R.string.key_setting_header_ptt));
            if (key_setting_header_ptt!= null) {
                key_setting_header_ptt.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {


                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        GeneralSettingsFragment_.this.clickOnPrefPtt();
                        return true;
                    }

                });
            }
        }
        {
            Preference key_setting_header_location = (Preference) findPreference(getString(R.string.key_setting_header_location));
            if (key_setting_header_location!= null) {
                key_setting_header_location.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {


                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        GeneralSettingsFragment_.this.clickOnPrefLocation();
                        return true;
                    }

                });
            }
        }
        {
            Preference key_setting_header_otp = (Preference) findPreference(getString(R.string.key_setting_header_otp));
            if (key_setting_header_otp!= null) {
                key_setting_header_otp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {


                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        GeneralSettingsFragment_.this.clickOnPrefOtp();
                        return true;
                    }

                });
            }
        }
        // Runs last, after every lookup, since it reads the fields just assigned.
        afterPreferences();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, GeneralSettingsFragment>
    {


        @Override
        public GeneralSettingsFragment build() {
            // Builds the subclass so the lifecycle overrides above run, and attaches the builder's
            // argument bundle.
            GeneralSettingsFragment_ fragment_ = new GeneralSettingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
