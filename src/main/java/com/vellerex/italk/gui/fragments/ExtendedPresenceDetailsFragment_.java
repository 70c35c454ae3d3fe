/*
 * Wraps ExtendedPresenceDetailsFragment so it fits the Android fragment lifecycle. It reads the
 * contact arguments, restores them after recreation, looks up the address book manager, inflates a
 * plain layout and binds its text views. onCreate installs this instance's notifier so that init_
 * can register the fragment. onViewCreated then fires that notifier, and onViewChanged assigns the
 * eight views and calls afterViews. FragmentBuilder_, onSaveInstanceState and the restore step all
 * use the same four keys.
 */
package com.vellerex.italk.gui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.managers.AddressBookManager_;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExtendedPresenceDetailsFragment_
        extends ExtendedPresenceDetailsFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Argument keys; the builder, injectFragmentArguments_, onSaveInstanceState and
     * restoreSavedInstanceState_ use the same strings as literals.
     */
    public final static String CONTACT_ID_ARG = "contactId";
    public final static String CONTACT_DISPLAY_NAME_ARG = "contactDisplayName";
    public final static String CONTACT_IMAGE_URI_ARG = "contactImageUri";
    public final static String IS_READ_ONLY_ARG = "isReadOnly";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backs getBean and putBean; a later put for the same class replaces the earlier value.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();
    /**
     * Null before onCreateView and after onDestroyView; lookups then return null.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier for the duration of init_ and super.onCreate, then
        // restores the previous one so later registrations are unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View _view = contentView_;
        if (_view == null) {
            return null;
        } else {
            return ((T) _view.findViewById(id));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the superclass returns no view; attachToRoot is false because the
            // fragment manager attaches it.
            contentView_ = inflater.inflate(R.layout.fragment_extended_presence_details, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the destroyed layout's views; contactId and the other argument fields are kept
        // for the next view.
        contentView_ = null;
        extendedPresenceAvailability = null;
        extendedPresenceConnectivity = null;
        extendedPresenceBatteryLevel = null;
        extendedPresenceNetworkType = null;
        extendedPresenceSignalLevel = null;
        extendedPresenceWiFiStatus = null;
        extendedPresenceBluetoothStatus = null;
        extendedPresenceGPSStatus = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read first and saved state second, so after recreation the saved values
        // override the arguments.
        injectFragmentArguments_();
        addressBookManager = AddressBookManager_.getInstance_(getActivity());
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged only after contentView_ exists, so the view lookups succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ExtendedPresenceDetailsFragment_.FragmentBuilder_ builder() {
        return new ExtendedPresenceDetailsFragment_.FragmentBuilder_();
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
        extendedPresenceAvailability = ((TextView) hasViews.internalFindViewById(R.id.extendedPresenceAvailability));
        extendedPresenceConnectivity = ((TextView) hasViews.internalFindViewById(R.id.extendedPresenceConnectivity));
        extendedPresenceBatteryLevel = ((TextView) hasViews.internalFindViewById(R.id.extendedPresenceBatteryLevel));
        extendedPresenceNetworkType = ((TextView) hasViews.internalFindViewById(R.id.extendedPresenceNetworkType));
        extendedPresenceSignalLevel = ((TextView) hasViews.internalFindViewById(R.id.extendedPresenceSignalLevel));
        extendedPresenceWiFiStatus = ((TextView) hasViews.internalFindViewById(R.id.extendedPresenceWiFiStatus));
        extendedPresenceBluetoothStatus = ((TextView) hasViews.internalFindViewById(R.id.extendedPresenceBluetoothStatus));
        extendedPresenceGPSStatus = ((TextView) hasViews.internalFindViewById(R.id.extendedPresenceGPSStatus));
        // Runs after all eight views are assigned, so the header setup and later event handlers
        // can write to them.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Only keys present in the Bundle overwrite fields; a missing Bundle leaves every field as
        // it was.
        if (args != null) {
            if (args.containsKey(CONTACT_ID_ARG)) {
                contactId = args.getString("contactId");
            }
            if (args.containsKey(CONTACT_DISPLAY_NAME_ARG)) {
                contactDisplayName = args.getString("contactDisplayName");
            }
            if (args.containsKey(CONTACT_IMAGE_URI_ARG)) {
                contactImageUri = args.getString("contactImageUri");
            }
            if (args.containsKey(IS_READ_ONLY_ARG)) {
                isReadOnly = args.getBoolean("isReadOnly");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null, so a restore always writes all four fields.
        outState.putString("contactId", contactId);
        outState.putString("contactDisplayName", contactDisplayName);
        outState.putString("contactImageUri", contactImageUri);
        outState.putBoolean("isReadOnly", isReadOnly);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A null Bundle means a first creation, and the argument values are kept.
        if (savedInstanceState == null) {
            return;
        }
        // A key absent from the Bundle gives null here, or false for isReadOnly, replacing
        // whatever the arguments set.
        contactId = ((String) savedInstanceState.getString("contactId"));
        contactDisplayName = ((String) savedInstanceState.getString("contactDisplayName"));
        contactImageUri = ((String) savedInstanceState.getString("contactImageUri"));
        isReadOnly = ((boolean) savedInstanceState.getBoolean("isReadOnly"));
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<ExtendedPresenceDetailsFragment_.FragmentBuilder_, ExtendedPresenceDetailsFragment> {

        @Override
        public ExtendedPresenceDetailsFragment build() {
            // Creates this subclass so the wiring above runs, returned as the base type.
            ExtendedPresenceDetailsFragment_ fragment_ = new ExtendedPresenceDetailsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ExtendedPresenceDetailsFragment_.FragmentBuilder_ contactId(String contactId) {
            args.putString("contactId", contactId);
            return this;
        }

        public ExtendedPresenceDetailsFragment_.FragmentBuilder_ contactDisplayName(String contactDisplayName) {
            args.putString("contactDisplayName", contactDisplayName);
            return this;
        }

        public ExtendedPresenceDetailsFragment_.FragmentBuilder_ contactImageUri(String contactImageUri) {
            args.putString("contactImageUri", contactImageUri);
            return this;
        }

        public ExtendedPresenceDetailsFragment_.FragmentBuilder_ isReadOnly(boolean isReadOnly) {
            args.putBoolean("isReadOnly", isReadOnly);
            return this;
        }

    }

}
