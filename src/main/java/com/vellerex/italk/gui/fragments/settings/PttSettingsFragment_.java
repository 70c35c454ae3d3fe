/*
 * Subclass of PttSettingsFragment that loads the preferences_ptt hierarchy and binds it to the
 * parent's fields and handlers. onCreate loads the XML through the overridden
 * addPreferencesFromResource. That override looks up the seven preferences by key string, attaches
 * change listeners forwarding new values to prefStringChanged or preferenceIntChanged, and then
 * calls afterPreferences to fill summaries. The view-change notifier registered during onCreate
 * fires from onViewCreated and runs afterViews to style the list, and builder() creates instances
 * with an argument bundle.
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

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PttSettingsFragment_ extends PttSettingsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped around init_ and the load so that this fragment registers with
        // its own notifier. addPreferencesFromResource comes after super.onCreate because
        // PreferenceFragmentCompat creates its preference manager there, and the load needs it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_ptt);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives null outside the view's lifetime, that is, before onCreateView or after
        // onDestroyView.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // There is no fallback layout; the list view comes entirely from PreferenceFragmentCompat.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Only the root view reference is cleared; the preference fields belong to the preference
        // hierarchy and outlive the view.
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        // The only setup this subclass needs before super.onCreate is attaching itself to the
        // notifier.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This triggers onViewChanged and therefore afterViews, at a point where getView() is no
        // longer null, so the background and divider styling applies.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Lookup is by exact class key; a class never stored returns null.
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No widgets are looked up here; styling the list through afterViews is all that happens.
        afterViews();
    }

    @Override
    public void addPreferencesFromResource(int preferencesResId) {
        super.addPreferencesFromResource(preferencesResId);
        prefPttOn = ((EditTextPreference) findPreference(getString(R.string.key_pref_ptt_on)));
        prefPttOff = ((EditTextPreference) findPreference(getString(R.string.key_pref_ptt_off)));
        prefPttType = ((ListPreference) findPreference(getString(R.string.key_pref_ptt_type)));
        prefActiveSpeakerNotificationTimeout = ((EditTextPreference) findPreference(getString(R.string.key_pref_active_speaker_notification_timeout)));
        prefReplyModeReturnToDefaultTimeout = ((EditTextPreference) findPreference(getString(R.string.key_pref_reply_mode_return_to_default_group_timeout)));
        prefCallsMode = ((ListPreference) findPreference(getString(R.string.key_pref_calls_mode)));
        prefReplyMode = ((ListPreference) findPreference(getString(R.string.key_pref_reply_mode)));
        if (prefPttOn!= null) {
            prefPttOn.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The summary is updated from the incoming value, and returning true lets the
                    // preference accept and store it.
                    prefStringChanged(((String) newValue), preference);
                    return true;
                }

            }
            );
        }
        if (prefPttOff!= null) {
            prefPttOff.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    prefStringChanged(((String) newValue), preference);
                    return true;
                }

            }
            );
        }
        if (prefActiveSpeakerNotificationTimeout!= null) {
            prefActiveSpeakerNotificationTimeout.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    prefStringChanged(((String) newValue), preference);
                    return true;
                }

            }
            );
        }
        if (prefReplyModeReturnToDefaultTimeout!= null) {
            prefReplyModeReturnToDefaultTimeout.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    prefStringChanged(((String) newValue), preference);
                    return true;
                }

            }
            );
        }
        if (prefPttType!= null) {
            prefPttType.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // List entries store their index as a string; "1" becomes 1 and selects the
                    // second entry of the matching array.
                    preferenceIntChanged(preference, Integer.valueOf(((String) newValue)));
                    return true;
                }

            }
            );
        }
        if (prefCallsMode!= null) {
            prefCallsMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    preferenceIntChanged(preference, Integer.valueOf(((String) newValue)));
                    return true;
                }

            }
            );
        }
        if (prefReplyMode!= null) {
            prefReplyMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    preferenceIntChanged(preference, Integer.valueOf(((String) newValue)));
                    return true;
                }

            }
            );
        }
        // Runs last so the summaries are filled only after every field and listener is in place.
        afterPreferences();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, PttSettingsFragment>
    {


        @Override
        public PttSettingsFragment build() {
            // build wraps the builder's args bundle as the new fragment's arguments.
            PttSettingsFragment_ fragment_ = new PttSettingsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
