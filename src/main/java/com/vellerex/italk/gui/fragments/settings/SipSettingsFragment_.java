/*
 * Wires the SIP settings screen onto SipSettingsFragment using AndroidAnnotations. onCreate
 * injects the settings manager, inflates R.xml.preferences_sip, binds the registrar, proxy and
 * transport preferences to fields, attaches change listeners, then calls afterPreferences. When
 * the view is created, the notifier registered during onCreate calls back onViewChanged, which
 * runs afterViews. Text preferences report edits through prefStringChanged and list preferences
 * through preferenceIntChanged, both of them base-class methods. The static builder creates this
 * subclass and attaches an arguments bundle to it.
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

public final class SipSettingsFragment_
        extends SipSettingsFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier. onCreate makes it the current one so that the listener registered in
     * init_ lands here, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans stored through putBean, keyed by class. Each class holds one bean, so a second put for
     * the same class replaces the first, and getBean returns null for a class never put.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap();
    /**
     * Root view returned by onCreateView. It is null before that call and after onDestroyView,
     * which makes internalFindViewById return null at those times.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier and keeps the previous one so it can be restored once
        // creation is done. The registration in init_ relies on this swap having happened first.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        // Runs before super.onCreate so that settingsManager is already set before any base-class
        // creation code can use it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Inflation goes through the overridden addPreferencesFromResource below, which also binds
        // fields and listeners. It must come after super.onCreate, which sets up the preference
        // manager that inflation needs.
        addPreferencesFromResource(R.xml.preferences_sip);
        // Puts back the notifier that was current before onCreate, so later registrations by other
        // components are not routed to this fragment.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups are limited to this fragment's own root view.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps whatever view the base class creates so that internalFindViewById can search it.
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference once the view is destroyed, so later lookups return null instead of
        // touching a dead view.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        settingsManager = SettingsManager_.getInstance_(getActivity());
        // Registers with whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires the registered listener, which is this fragment itself, after the base view setup.
        // That leads to onViewChanged and then afterViews.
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
        // Reached only once the view exists, so afterViews can rely on getView().
        afterViews();
    }

    @Override
    public void addPreferencesFromResource(int preferencesResId) {
        // Inflates the XML first. Each findPreference call below returns null for a key missing
        // from that XML, hence the null checks before listeners are attached.
        super.addPreferencesFromResource(preferencesResId);
        prefTransportType = (ListPreference)findPreference(getString(R.string.key_pref_registrar_transport_type));
        prefRegistrarDomain = (EditTextPreference)findPreference(getString(R.string.key_pref_registrar_domain));
        prefRegistrarPort = (EditTextPreference)findPreference(getString(R.string.key_pref_registrar_port));
        prefProxyDomain = (EditTextPreference)findPreference(getString(R.string.key_pref_proxy_domain));
        prefProxyPort = (EditTextPreference)findPreference(getString(R.string.key_pref_proxy_port));
        prefTransportPort = (EditTextPreference)findPreference(getString(R.string.key_pref_transport_port));
        // Held only in a local variable, since only its listener is needed afterwards.
        Preference prefUserNameForAuth = (Preference) findPreference(getString(R.string.key_pref_username_for_auth));
        if (prefUserNameForAuth != null) {
            prefUserNameForAuth.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    // Each text listener forwards the new string and returns true, so the
                    // preference keeps the edited value.
                    prefStringChanged(((String) value), preference);
                    return true;
                }
            });
        }
        if (prefRegistrarDomain != null) {
            prefRegistrarDomain.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    prefStringChanged(((String) value), preference);
                    return true;
                }
            });
        }
        if (prefRegistrarPort != null) {
            prefRegistrarPort.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    prefStringChanged(((String) value), preference);
                    return true;
                }
            });
        }
        if (prefProxyDomain != null) {
            prefProxyDomain.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    prefStringChanged(((String) value), preference);
                    return true;
                }
            });
        }
        if (prefProxyPort != null) {
            prefProxyPort.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    prefStringChanged(((String) value), preference);
                    return true;
                }
            });
        }
        if (prefTransportPort != null) {
            prefTransportPort.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    prefStringChanged(((String) value), preference);
                    return true;
                }
            });
        }
        if (prefTransportType != null) {
            prefTransportType.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    // List values arrive as strings and are parsed here, so "2" becomes 2. An
                    // entry value that is not a decimal integer would throw NumberFormatException.
                    preferenceIntChanged((Preference) preference, Integer.valueOf((String)value));
                    return true;
                }
            });
        }
        Preference prefSipStackType= (Preference) findPreference(getString(R.string.key_pref_sip_stack));
        if (prefSipStackType != null) {
            prefSipStackType.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object value) {
                    preferenceIntChanged((Preference) preference, Integer.valueOf((String)value));
                    return true;
                }
            });
        }
        // Runs last, after every field above is bound and its listener attached.
        afterPreferences();
    }

    /**
     * build creates the subclass with the arguments collected in the inherited args bundle and
     * returns it typed as SipSettingsFragment.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, SipSettingsFragment> {

        @Override
        public SipSettingsFragment build() {
            SipSettingsFragment_ fragment_ = new SipSettingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
