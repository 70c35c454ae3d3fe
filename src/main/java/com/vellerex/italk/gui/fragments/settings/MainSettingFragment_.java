/*
 * Extends the main settings fragment with the lifecycle wiring that loads its preference XML,
 * connects its header entries to the parent's click handlers, and calls afterViews once the view
 * exists. onCreate swaps in a per-instance notifier so init_ can register this fragment, loads the
 * preferences, then restores the previous notifier. onViewCreated later fires that notifier, which
 * looks up textViewDevelopedBy and runs afterViews. The class also keeps the root view for id
 * lookups, a class-keyed bean map, and a builder that creates instances with arguments.
 */
package com.vellerex.italk.gui.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;

import com.vellerex.italk.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainSettingFragment_
        extends MainSettingFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Fired from onViewCreated so that onViewChanged runs on this fragment.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Root view held between onCreateView and onDestroyView; null otherwise.
     */
    private View contentView_;

    /**
     * The Fragment will be notified of the OnViewChanged event by the onViewChangedNotifier_.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this notifier is current, init_ registers this fragment on it; the previous
        // notifier is restored at the end of onCreate.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Loaded after super.onCreate, which prepares the preference manager the XML load relies
        // on.
        addPreferencesFromResource(R.xml.preferences_main);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings({"unchecked", "TypeParameterUnusedInFormals", "UnusedDeclaration", "hiding"})
    public <T extends View> T internalFindViewById(int id) {
        // Yields null when no view is held, either before creation or after destruction.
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
        // The looked-up view is dropped along with the hierarchy it belonged to.
        textViewDevelopedBy = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which fills textViewDevelopedBy and styles the list.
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
        // Holds one bean per class; a later put for the same class replaces the earlier one.
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Null if the current view has no view with that id.
        textViewDevelopedBy = hasViews.internalFindViewById(R.id.textViewDevelopedBy);
        afterViews();
    }

    /**
     * Each of the six header preferences is found by its key and given a click listener that calls
     * the matching parent handler. A key absent from the XML is skipped. Unlike the location
     * screen, no afterPreferences step runs here.
     */
    public void addPreferencesFromResource(int resId) {
        super.addPreferencesFromResource(resId);
        Preference preference = findPreference(getString(R.string.key_setting_header_general));
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    clickOnPrefGeneral();
                    // Returning true marks the click as handled.
                    return true;
                }

            });
        }
        Preference preference2 = findPreference(getString(R.string.key_setting_header_sip));
        if (preference2 != null) {
            preference2.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    clickOnPrefSip();
                    return true;
                }

            });
        }
        Preference preference3 = findPreference(getString(R.string.key_setting_header_video));
        if (preference3 != null) {
            preference3.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    clickOnPrefVideo();
                    return true;
                }

            });
        }
        Preference preference4 = findPreference(getString(R.string.key_setting_header_audio));
        if (preference4 != null) {
            preference4.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    clickOnPrefAudio();
                    return true;
                }

            });
        }
        Preference preference5 = findPreference(getString(R.string.key_setting_header_network));
        if (preference5 != null) {
            preference5.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    clickOnPrefNetwork();
                    return true;
                }

            });
        }
        Preference preference6 = findPreference(getString(R.string.key_setting_header_sound_settings));
        if (preference6 != null) {
            preference6.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    clickOnPrefSoundSettings();
                    return true;
                }

            });
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, MainSettingFragment> {

        @Override
        public MainSettingFragment build() {
            // Builds the concrete subclass so the wiring is in place; args carries whatever the
            // builder collected.
            MainSettingFragment_ fragment_ = new MainSettingFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
