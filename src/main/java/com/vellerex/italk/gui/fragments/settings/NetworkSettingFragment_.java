/*
 * Binds the network preference screen to the fields and handlers of NetworkSettingFragment, using
 * AndroidAnnotations helper types. onCreate installs this fragment's own notifier, registers the
 * fragment with it, inflates preferences_network and then puts the previous notifier back.
 * Inflation looks up seven preferences by key and attaches change listeners: text values go to
 * prefStringChanged and check-box values go to one of two boolean handlers, after which
 * afterPreferences runs. Once the view exists, onViewCreated fires the notifier, which calls
 * afterViews. The view is held from onCreateView until onDestroyView so that internalFindViewById
 * can search it.
 */
package com.vellerex.italk.gui.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.vellerex.italk.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NetworkSettingFragment_ extends NetworkSettingFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during onCreate; onViewCreated fires it so that afterViews
     * runs once a view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Holds the view returned by super.onCreateView and is cleared in onDestroyView, so it is null
     * before the view is created and after it is destroyed.
     */
    private View contentView_;
    /**
     * Backs getBean and putBean with one object per class key; putting the same class again
     * replaces the earlier object.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null outside the view's lifetime; the unchecked cast means a wrong requested
        // type fails with ClassCastException at the caller.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped first so that init_ registers this fragment with
        // onViewChangedNotifier_ and not with whichever notifier was current, and the old one is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Inflating here binds the preference fields and their listeners before onCreateView and
        // afterViews run.
        addPreferencesFromResource(R.xml.preferences_network);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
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
        // Registers with whatever notifier is installed at the time, which onCreate has set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Notifies the listeners registered in onCreate, which here is this fragment, so
        // afterViews runs only after the view has been created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never put.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void addPreferencesFromResource(int resId) {
        // The lookups below need the inflated hierarchy; findPreference gives null for an absent
        // key, and a preference of another type in the XML makes its cast throw
        // ClassCastException.
        super.addPreferencesFromResource(resId);
        prefEnabledRtcpTimeOut = ((CheckBoxPreference) findPreference(getString(R.string.key_pref_enabled_rtcp_time_out)));
        prefRtcpTimeOut = ((EditTextPreference) findPreference(getString(R.string.key_pref_rtcp_time_out)));
        prefEnableNetKeeper = ((CheckBoxPreference) findPreference(getString(R.string.key_pref_enable_net_keeper)));
        prefNetKeeperInterval = ((EditTextPreference) findPreference(getString(R.string.key_pref_net_keeper_interval)));
        prefNetSwitchInterval = ((EditTextPreference) findPreference(getString(R.string.key_pref_net_switch_interval)));
        prefNetSwitchSleepTime = ((EditTextPreference) findPreference(getString(R.string.key_pref_net_switch_sleep_time)));
        prefNetKeeperStartDelay = ((EditTextPreference) findPreference(getString(R.string.key_pref_net_keeper_start_delay_interval)));
        // Each listener is attached only if its preference was found; returning true from a
        // listener accepts the new value.
        if (prefRtcpTimeOut!= null) {
            prefRtcpTimeOut.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // EditTextPreference reports its new value as a String, so the cast holds for
                    // these five text preferences.
                    NetworkSettingFragment_.this.prefStringChanged(((String) newValue), preference);
                    return true;
                }

            }
            );
        }
        if (prefNetKeeperInterval!= null) {
            prefNetKeeperInterval.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    NetworkSettingFragment_.this.prefStringChanged(((String) newValue), preference);
                    return true;
                }

            }
            );
        }
        if (prefNetSwitchInterval!= null) {
            prefNetSwitchInterval.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    NetworkSettingFragment_.this.prefStringChanged(((String) newValue), preference);
                    return true;
                }

            }
            );
        }
        if (prefNetSwitchSleepTime!= null) {
            prefNetSwitchSleepTime.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    NetworkSettingFragment_.this.prefStringChanged(((String) newValue), preference);
                    return true;
                }

            }
            );
        }
        if (prefNetKeeperStartDelay!= null) {
            prefNetKeeperStartDelay.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    NetworkSettingFragment_.this.prefStringChanged(((String) newValue), preference);
                    return true;
                }

            }
            );
        }
        if (prefEnabledRtcpTimeOut!= null) {
            prefEnabledRtcpTimeOut.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Check-box preferences report a Boolean.
                    NetworkSettingFragment_.this.preferenceBooleanChanged(preference, ((Boolean) newValue));
                    return true;
                }

            }
            );
        }
        if (prefEnableNetKeeper!= null) {
            prefEnableNetKeeper.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The net-keeper toggle goes to its own handler rather than the shared boolean
                    // one.
                    NetworkSettingFragment_.this.preferenceNetKeeperBooleanChanged(preference, ((Boolean) newValue));
                    return true;
                }

            }
            );
        }
        // Runs last, once every field is bound and every listener is attached.
        afterPreferences();
    }

    /**
     * Builds this subclass, not the plain parent, so the lifecycle wiring above applies to the
     * fragment it returns.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, NetworkSettingFragment>
    {


        @Override
        public NetworkSettingFragment build() {
            NetworkSettingFragment_ fragment_ = new NetworkSettingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
