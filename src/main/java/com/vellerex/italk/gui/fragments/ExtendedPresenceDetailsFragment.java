/*
 * Shows one contact's extended presence (availability, connectivity, battery, network type,
 * signal, Wi-Fi, Bluetooth, GPS) in text views and hands the contact details to a child header
 * fragment. Updates arrive from two sticky EventBus events handled on the main thread. Each
 * handler filters by contactId and forwards a PelbeRenPresence to initExtendedPresenceData, which
 * formats it through MapContactExtendData. ExtendedPresenceDetailsFragment_ fills the fields and
 * the views before afterViews runs.
 */
package com.vellerex.italk.gui.fragments;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.events.UIContactPresenceChangedEvent;
import com.vellerex.italk.gui.events.UIUsersPelbeRenPresencesChangedEvent;
import com.vellerex.italk.gui.managers.AddressBookManager;
import com.vellerex.italk.gui.models.MapContactExtendData;
import com.pelberen.sdk.models.UserPresenceUpdateModel;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.User;
import com.pelberen.sdk.models.presence.UserPelbeRenPresenceUpdate;
import com.pelberen.sdk.models.presence.PelbeRenPresence;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExtendedPresenceDetailsFragment extends BaseFragment {

    /**
     * Filter for incoming events; while it is null both handlers ignore everything.
     */
    String contactId;
    String contactDisplayName;
    String contactImageUri;
    boolean isReadOnly;

    TextView extendedPresenceAvailability;
    TextView extendedPresenceConnectivity;
    TextView extendedPresenceBatteryLevel;
    TextView extendedPresenceNetworkType;
    TextView extendedPresenceSignalLevel;
    TextView extendedPresenceWiFiStatus;
    TextView extendedPresenceBluetoothStatus;
    TextView extendedPresenceGPSStatus;

    private ContactHeaderFragment contactHeaderFragment;

    AddressBookManager addressBookManager;


    protected void afterViews(){
        initHeaderFragment();
    }

    /**
     * A null presence leaves the text already shown untouched.
     */
    private void initExtendedPresenceData(PelbeRenPresence globalPresence){
        if(globalPresence == null){
            return;
        }

        MapContactExtendData extendData = new MapContactExtendData(getContext(), contactId, globalPresence);

        extendedPresenceAvailability.setText(extendData.getAvailability());
        extendedPresenceConnectivity.setText(extendData.getConnectivity());
        extendedPresenceNetworkType.setText(extendData.getMobileNetworkType());
        extendedPresenceWiFiStatus.setText(extendData.getWifiStatus());
        extendedPresenceBluetoothStatus.setText(extendData.getBluetoothStatus());
        extendedPresenceGPSStatus.setText(extendData.getGpsStatus());
        // Signal and battery levels need a Context for formatting, unlike the other values.
        extendedPresenceSignalLevel.setText(extendData.getSignalLevel(getContext()));
        extendedPresenceBatteryLevel.setText(extendData.getBatteryLevel(getContext()));
    }

    private void initHeaderFragment(){
        // If the child is missing or of another type, the header is left uninitialized and no
        // error is raised.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.contactHeaderFragment);
        if (fragment instanceof ContactHeaderFragment) {
            contactHeaderFragment = (ContactHeaderFragment) fragment;
            contactHeaderFragment.initialize(contactId, contactDisplayName, contactImageUri, isReadOnly);
        }
    }

    /**
     * With sticky set, the most recent event of this type is delivered as soon as the fragment
     * registers, not only future posts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(UIUsersPelbeRenPresencesChangedEvent event) {
        if (contactId == null) {
            return;
        }

        // Every matching update is applied in list order, so when one event holds several entries
        // for this contact the last one is shown.
        for(UserPelbeRenPresenceUpdate p : event.getPresenceUpdates()) {
            if (p == null || p.getUser() == null || !contactId.equals(p.getUser().getId()) ||
                    p.getNewPelbeRenPresence() == null) {
                continue;
            }

            initExtendedPresenceData(p.getNewPelbeRenPresence());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(UIContactPresenceChangedEvent event) {
        // Returns early unless the map has an entry for this contact.
        if (contactId == null || event.getPresenceMap() == null || !event.getPresenceMap().containsKey(contactId)) {
            return;
        }

        UserPresenceUpdateModel presenceUpdateModel = event.getPresenceMap().get(contactId);
        if (presenceUpdateModel.Presence.isConnected()) {
            return; // connected contacts are not read from the address book here
        }

        // Fall back to the presence stored for the contact in the address book
        Contact contact = addressBookManager.getContact(contactId);
        // Only a User carries a PelbeRenPresence; other Contact types and a null lookup change
        // nothing.
        if (contact instanceof User) {
            initExtendedPresenceData(((User)contact).getPelbeRenPresence());
        }
    }

}
