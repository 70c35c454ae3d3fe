/*
 * Extends OtpSettingsFragment to load the OTP preference XML, fill its five preference fields,
 * hook their change callbacks and run afterViews once the list view exists. onCreate registers
 * this fragment with its own notifier, lets the parent set up the preference screen, and then
 * loads the XML. The overridden addPreferencesFromResource looks up each preference by its key
 * string, attaches a listener that forwards the entered text to prefStringChanged, and ends with
 * afterPreferences. onViewCreated later fires the notifier, which calls onViewChanged and so
 * afterViews.
 */
package com.vellerex.italk.gui.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public final class OtpSettingsFragment_
    extends OtpSettingsFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only during onCreate, and the previous one is
        // restored at the end.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate, because PreferenceFragmentCompat creates its
        // PreferenceManager there and adding preferences needs it.
        addPreferencesFromResource(R.xml.preferences_otp);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null while no view exists; the cast is unchecked.
     */
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view comes only from the parent, which builds the preference list layout.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so internalFindViewById returns null once the view is destroyed.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this fragment as the view source, which then runs
        // afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static OtpSettingsFragment_.FragmentBuilder_ builder() {
        return new OtpSettingsFragment_.FragmentBuilder_();
    }

    @Override
    public<T >T getBean(Class<T> beanClazz) {
        return ((T) beans_.get(beanClazz));
    }

    @Override
    public<T >void putBean(Class<T> beanClazz, T bean) {
        beans_.put(beanClazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No widget fields are bound here, so only afterViews runs.
        afterViews();
    }

    @Override
    public void addPreferencesFromResource(int preferencesResId) {
        // super must run first so that findPreference can see the newly added preferences.
        super.addPreferencesFromResource(preferencesResId);
        // findPreference returns null for a key that is not in the loaded XML, and the cast throws
        // if the preference is not an EditTextPreference.
        prefSendOtpUrl = ((EditTextPreference) findPreference(getString(R.string.key_pref_request_otp_url)));
        prefGetUserTokenUrl = ((EditTextPreference) findPreference(getString(R.string.key_pref_request_user_token_url)));
        prefGetAccessTokenUrl = ((EditTextPreference) findPreference(getString(R.string.key_pref_request_access_token_url)));
        prefRequestHttpOtpUrl = ((EditTextPreference) findPreference(getString(R.string.key_pref_request_http_otp_url)));
        prefWbAuthUrl = ((EditTextPreference) findPreference(getString(R.string.key_pref_request_wb_auth_url)));
        // A missing preference is skipped, and no listener is attached for it.
        if (prefSendOtpUrl!= null) {
            prefSendOtpUrl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                @Override
                public boolean onPreferenceChange(Preference preference, Object newVal) {
                    // EditTextPreference passes the entered text as a String. Returning true
                    // accepts the change so it is stored.
                    prefStringChanged(((String) newVal), preference);
                    return true;
                }

            }
            );
        }
        if (prefGetUserTokenUrl!= null) {
            prefGetUserTokenUrl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                @Override
                public boolean onPreferenceChange(Preference preference, Object newVal) {
                    prefStringChanged(((String) newVal), preference);
                    return true;
                }

            }
            );
        }
        if (prefGetAccessTokenUrl!= null) {
            prefGetAccessTokenUrl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                @Override
                public boolean onPreferenceChange(Preference preference, Object newVal) {
                    prefStringChanged(((String) newVal), preference);
                    return true;
                }

            }
            );
        }
        if (prefRequestHttpOtpUrl!= null) {
            prefRequestHttpOtpUrl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                @Override
                public boolean onPreferenceChange(Preference preference, Object newVal) {
                    prefStringChanged(((String) newVal), preference);
                    return true;
                }

            }
            );
        }
        if (prefWbAuthUrl!= null) {
            prefWbAuthUrl.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


                @Override
                public boolean onPreferenceChange(Preference preference, Object newVal) {
                    prefStringChanged(((String) newVal), preference);
                    return true;
                }

            }
            );
        }
        // Runs after every lookup so each found preference starts with its stored text as its
        // summary.
        afterPreferences();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, OtpSettingsFragment>
    {


        @Override
        public OtpSettingsFragment build() {
            // Creates the subclass so the preferences are loaded and bound, then attaches the
            // builder's arguments.
            OtpSettingsFragment_ otpSettingsFragment_ = new OtpSettingsFragment_();
            otpSettingsFragment_.setArguments(args);
            return otpSettingsFragment_;
        }
    }

}
