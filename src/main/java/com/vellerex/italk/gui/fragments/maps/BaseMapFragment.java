/*
 * Keeps user and camera markers on a map in step with address-book, presence and location events,
 * while subclasses supply the map itself through getMapAdapter and the abstract drawing, camera
 * and listener methods. Filtered copies of the visible users and cameras are kept in usersList and
 * camerasList. Each change is pushed to the adapter as an add, remove, move or redraw, and most
 * list edits happen inside syncObject. The expected order is baseMapAfterInject, then
 * baseMapAfterViews, then onResume or afterMapReady, which register listeners and draw markers;
 * onPause undoes the registration and saves map state. Group mode and the hide flags narrow which
 * markers are drawn, and UI actions go out through OnMapFragmentInteractionListener when one is
 * set.
 */
package com.vellerex.italk.gui.fragments.maps;

import android.location.Location;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.events.UICamerasAddedEvent;
import com.vellerex.italk.gui.events.UICamerasChangeEvent;
import com.vellerex.italk.gui.events.UICamerasRemovedEvent;
import com.vellerex.italk.gui.events.UIChangeDeviceLocationModeEvent;
import com.vellerex.italk.gui.events.UIContactPresenceChangedEvent;
import com.vellerex.italk.gui.events.UIContactsAddedEvent;
import com.vellerex.italk.gui.events.UIContactsChangedEvent;
import com.vellerex.italk.gui.events.UIContactsDetailsUpdateEvent;
import com.vellerex.italk.gui.events.UIContactsRemovedEvent;
import com.vellerex.italk.gui.events.UIDeviceLanguageChangeEvent;
import com.vellerex.italk.gui.events.UIGroupMembersPresenceChangedEvent;
import com.vellerex.italk.gui.events.UILocationChangedEvent;
import com.vellerex.italk.gui.events.UISettingsChangedEvent;
import com.vellerex.italk.gui.events.UIUsersLocationsChangedEvent;
import com.vellerex.italk.gui.events.UIUsersPelbeRenPresencesChangedEvent;
import com.vellerex.italk.gui.fragments.BaseFragment;
import com.vellerex.italk.gui.managers.AddressBookManager;
import com.vellerex.italk.gui.managers.LanguageManager;
import com.vellerex.italk.gui.managers.LocationManager;
import com.vellerex.italk.gui.managers.MapManager;
import com.vellerex.italk.gui.managers.SettingsManager;
import com.vellerex.italk.gui.models.ISearchable;
import com.vellerex.italk.gui.models.MapContact;
import com.vellerex.italk.gui.models.MapContactExtendData;
import com.vellerex.italk.gui.models.MapStyleType;
import com.vellerex.italk.gui.models.MapTrackingMode;
import com.vellerex.italk.gui.views.adapters.mapsAdpter.IMapAdapter;
import com.vellerex.italk.gui.views.helpers.ContactAcronymsHelper;
import com.vellerex.italk.gui.views.helpers.LocationHelper;
import com.vellerex.italk.service.models.LanguageType;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.pelberen.sdk.models.UserPresenceUpdateModel;
import com.pelberen.sdk.models.contacts.Camera;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.User;
import com.pelberen.sdk.models.location.Place;
import com.pelberen.sdk.models.location.UserLocationUpdate;
import com.pelberen.sdk.models.presence.GroupMemberPresenceUpdate;
import com.pelberen.sdk.models.presence.Presence;
import com.pelberen.sdk.models.presence.PresenceMode;
import com.pelberen.sdk.models.presence.UserPelbeRenPresenceUpdate;
import com.pelberen.sdk.models.presence.PelbeRenPresence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseMapFragment extends BaseFragment implements ISearchable
{
	/**
	 * These managers are assigned from outside this class. onResume checks mapManager and
	 * locationManager for null, but the other methods use all of them without a check.
	 */
	LocationManager locationManager;
	AddressBookManager addressBookManager;
	MapManager mapManager;
	SettingsManager settingsManager;
	LanguageManager languageManager;

	/**
	 * Must run before afterMapReady and the language event handlers, which pass languageType to
	 * changeMapLanguage or compare against it.
	 */
	public void baseMapAfterInject()
	{
		languageType = languageManager.getDisplayLanguage();
	}

	public void baseMapAfterViews()
	{
		// Only the lists are filled here. No marker is drawn until updateAllContacts runs from
		// onResume or afterMapReady.
		mapManager.setEnableUsersLocations(true);

		updateCameras(addressBookManager.getCamerasList());
		updateUsers(addressBookManager.getUsersList());
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Both managers are checked before use, so onResume does not depend on them being assigned
		// yet.
		if (mapManager != null)
		{
			mapManager.setEnableUsersLocations(true);
		}
		if (locationManager != null)
		{
			updateSelfLocation(locationManager.getLastLocation());
			// The no-self-location mode is only switched on here, never off. It is cleared later
			// by a UILocationChangedEvent that carries a location while location is enabled.
			if (!locationManager.getLocationIsEnabled() || locationManager.getLastLocation() == null)
				setMapNoSelfLocationMode(true);
		}

		// Re-reads both lists from the address book and draws markers for every category that is
		// not hidden.
		updateAllContacts();

		// Listener registration is undone in onPause, so each resume registers again.
		registerMapsClickListeners();
		registerMapsDragListener();
		registerMapOverContactListeners();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Mirrors onResume, which turns user locations back on.
		mapManager.setEnableUsersLocations(false);

		// State is saved before the listeners are removed.
		saveMapState();

		unRegisterMapsClickListeners();
		unRegisterMapsDragListener();
		unRegisterMapsOverMapListeners();

	}

	/**
	 * Callbacks to the host screen. Every call site checks listener for null first, so the
	 * fragment works without a listener.
	 */
	public interface OnMapFragmentInteractionListener
	{
		void onMapClick();
		void onSelectContact(String contactsIds);
		void onSelectContacts(ArrayList<String> contactsIds);
		void setMapNoSelfLocationMode(boolean active);
		void showDroppedLocation(double lat, double lon);
		void hideCentralizedLocationButton();
		void showCentralizedLocationButton();
		void showCreateAddHockGroupFragment(ArrayList<String> usersIds);
		void updateAddHockGroupFragmentContacts(ArrayList<String> contactsIds);
		void removeAddHockGroupFragment();
		void onPolygonClick();
	}

	//region Members

	protected LanguageType languageType;

	/**
	 * Each hide flag records whether that category's markers are currently off the map. The hide
	 * methods return early when the flag already matches, so the flag has to reflect what is
	 * actually drawn.
	 */
	protected boolean hideUsers  = false;
	protected boolean hideCameras = false;
	protected boolean hideHouseNumbers = false;
	protected boolean hideInterestPoints = false;

	/**
	 * When true, users outside groupMembers are not drawn, and presence events skip adding
	 * non-members.
	 */
	protected boolean isInGroupMode;
	protected boolean isPolygonMode;
	protected boolean isLocationPickingMode;
	protected boolean noSelfLocationMode;

	/**
	 * Compared in updateContactDrawable to decide which marker is drawn as selected.
	 */
	protected String selectedContactId;
	protected ArrayList<String> selectedContactsId;
	protected String curDisplayedGroup;
	/**
	 * These lists hold only contacts that pass isVisibleContact. A user stays in usersList while
	 * users are hidden, so unhiding can redraw it.
	 */
	protected ArrayList<User> usersList = new ArrayList<>();
	protected ArrayList<Camera> camerasList = new ArrayList<>();
	/**
	 * Most event handlers drop their event while this is false.
	 */
	protected boolean mapReady = false;

	protected OnMapFragmentInteractionListener listener;

	protected ImageView locationPickingHoveringMarker;

	/**
	 * Lock shared by the hide, list-refresh and event methods that edit usersList, camerasList or
	 * the markers.
	 */
	private Object syncObject = new Object();
	/**
	 * Users of the displayed group, keyed by id. Filled by setMapToGroupMode and group presence
	 * events, and cleared when group mode is left.
	 */
	private HashMap<String, User> groupMembers = new HashMap<>();

	/**
	 * Applied once, by afterMapReady or when group mode is left, and then reset to null.
	 */
	String focusContactId;

	//endregion

	//region Public Methods

	public void setListener(OnMapFragmentInteractionListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Toggles only the users from getCurrentUsers. In group mode these are the group members that
	 * are also in usersList; otherwise they are all visible users.
	 */
	public void hideUsersFromMap(boolean hide)
	{
		// Should do nothing if no change needed.
		synchronized (syncObject)
		{
			if (this.hideUsers == hide) return;

			this.hideUsers = hide;

			if (hide)
			{
				removeContactsFromMap(getCurrentUsers());
			}
			else
			{
				addContactsToMap(getCurrentUsers());
			}
		}
	}

	/**
	 * Acts on every visible camera. Group mode does not narrow cameras.
	 */
	public void hideCamerasFromMap(boolean hide)
	{
		// Should do nothing if no change needed.
		if (this.hideCameras == hide) return;

		this.hideCameras = hide;

		if (hide)
		{
			removeContactsFromMap(camerasList);
		}
		else
		{
			addContactsToMap(camerasList);
		}
	}

	/**
	 * Only the flag is stored. No marker is touched here.
	 */
	public void hideHouseNumbersFromMap(boolean hide)
	{
		if (this.hideHouseNumbers == hide) return;

		this.hideHouseNumbers = hide;
	}

	/**
	 * Only the flag is stored, the same as for house numbers.
	 */
	public void hideInterestPointsFromMap(boolean hide)
	{
		if (this.hideInterestPoints == hide) return;

		this.hideInterestPoints = hide;
	}

	/**
	 * Stores the list as given; no marker is redrawn.
	 */
	public void setSelectedContacts(ArrayList<String> contactsId)
	{
		selectedContactsId = contactsId;
	}

	/**
	 * The field is set before either redraw, because updateContactDrawable reads selectedContactId
	 * to pick the selected look. Example: with A selected, selecting B redraws A unselected and
	 * then B selected. Passing null clears the highlight from the previous marker only.
	 */
	public void setSelectedContact(String contactId)
	{
		String prevMarkerId = selectedContactId;
		selectedContactId = contactId;

		if (prevMarkerId != null)
		{
			updateContactDrawable(prevMarkerId, false);
		}

		if (selectedContactId != null)
		{
			updateContactDrawable(selectedContactId, false);
		}
	}

	/**
	 * Returns true only when the contact exists and LocationHelper yields a location that the map
	 * then moves to; a null id, an unknown id or a missing location all return false.
	 */
	public boolean centerMapToContact(String contactId)
	{
		if (contactId == null) return false;
		Contact contact = addressBookManager.getContact(contactId);
		if (contact == null) return false;

		Location loc = LocationHelper.getContactLocation(contact);
		if (loc != null)
		{
			goToLocation(loc);
			return true;
		}
		return false;
	}

	public abstract void changeMapStyle(MapStyleType style);

	public abstract void updateSelfLocation(Location location);

	/**
	 * Enable map-tracking mode
	 * @param enable - true to enable, false to disable
     */
	public abstract void enableTracking(boolean enable);

	/**
	 * Set Map-tracking mode
	 * @param mode tracking mode
     */
	public abstract void setTrackingMode(MapTrackingMode mode);

	public void setPolygonMode(boolean enabled)
	{
		isPolygonMode = enabled;
	}

	/**
	 * Every enable builds a new centered marker view from the drawable. Disabling leaves the last
	 * view in the field, and showViewPicker is told the new state either way.
	 */
	public void setLocationPickingMode(boolean enabled)
	{
		if (isLocationPickingMode == enabled)
			return;

		isLocationPickingMode = enabled;
		if (enabled)
		{
			locationPickingHoveringMarker = new ImageView(getContext());
			locationPickingHoveringMarker.setImageResource(R.drawable.map_red_location_marker);
			FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			locationPickingHoveringMarker.setLayoutParams(layout);
		}

		showViewPicker(isLocationPickingMode);
	}

	/**
	 * Sets the picking flag directly instead of calling setLocationPickingMode, so no marker view
	 * is built and showViewPicker is not called. The map is moved first, then the host is told
	 * about the dropped point.
	 */
	public void focusOnLocation(Location location)
	{
		if (location == null)
			return;

		isLocationPickingMode = true;
		goToLocation(location);
		showDroppedLocation(location.getLatitude(), location.getLongitude());
	}

	public abstract void onDroppedLocation();
	//endregion Public Methods

	//region Protected Methods

	protected abstract IMapAdapter getMapAdapter();
	protected abstract void registerMapsClickListeners();
	protected abstract void registerMapsDragListener();
	protected abstract void unRegisterMapsClickListeners();
	protected abstract void unRegisterMapsDragListener();
	protected abstract void unRegisterMapsOverMapListeners();
	protected abstract void registerMapOverContactListeners();
	protected abstract void saveMapState();
	protected abstract void setMapLastPosition();
	protected abstract void goToLocation(Location location);
	public abstract void onDroppedLocation(double lat, double lon);
	public abstract void fitZoomToMarkers(ArrayList<LatLng> locations);
	public abstract void showMarkerOnLocation(Place place);
	public abstract void showNoGpsLocation(Boolean showMovingMapMsg);
	public abstract void showViewPicker(boolean show);

	/**
	 * Order: listeners first, then the self marker, then contact markers. A pending focusContactId
	 * is selected only after its marker has been drawn, and the map language is applied last.
	 */
	protected void afterMapReady()
	{
		registerMapsClickListeners();
		registerMapsDragListener();
		updateSelfLocation(locationManager.getLastLocation());
		updateAllContacts();

		if (focusContactId != null)
		{
			setSelectedContact(focusContactId);
			focusContactId = null;
		}
		changeMapLanguage(languageType);
	}

	protected void mapClick()
	{
		if (listener != null)
		{
			listener.onMapClick();
		}
	}

	/**
	 * A null or empty cluster leaves both the selection and the listener unchanged.
	 */
	protected void onSelectedMapCluster(ArrayList<String> contactsIds)
	{
		if (contactsIds != null && !contactsIds.isEmpty())
		{
			setSelectedContacts(contactsIds);

			if (listener != null)
			{
				listener.onSelectContacts(contactsIds);
			}
		}
	}

	protected void showDroppedLocation(double lat, double lon)
	{
		if (listener != null)
		{
			listener.showDroppedLocation(lat, lon);
		}
	}

	/**
	 * The selection changes for any marker id. The listener hears about it only when the id
	 * belongs to a current camera or user, matched by id through listContainsContact.
	 */
	protected void onSelectedMapContact(String markerId)
	{
		setSelectedContact(markerId);

		if (listener != null && (listContainsContact(markerId, camerasList) ||
								 (listContainsContact(markerId, usersList))))
		{
			listener.onSelectContact(markerId);
		}
	}

	protected void hideCenterButton()
	{
		if (listener != null)
		{
			listener.hideCentralizedLocationButton();
		}
	}

	protected void showCenterButton()
	{
		if (listener != null)
		{
			listener.showCentralizedLocationButton();
		}
	}

	/**
	 * Reads the stored string from settings and parses it with LocationHelper.
	 */
	protected Location getLastSelfCenterLocation()
	{
		String loc = settingsManager.getLastSelfCenterLocation();
		return LocationHelper.getLocationFromString(loc);
	}

	public abstract void changeMapLanguage(LanguageType languageType);

	protected void showCreateAddHockGroupFragment(ArrayList<String> usersIds)
	{
		if (listener != null)
		{
			listener.showCreateAddHockGroupFragment(usersIds);
		}
	}

	protected void updateAddHockGroupFragmentContacts(ArrayList<String> contactsIds)
	{
		if (listener != null)
		{
			listener.updateAddHockGroupFragmentContacts(contactsIds);
		}
	}

	protected void removeAddHockGroupFragment()
	{
		if (listener != null)
		{
			listener.removeAddHockGroupFragment();
		}
	}

	/**
	 * Sets map into group mode.
	 * @param enable Indicates if group mode should be on.
	 * @param groupId Group to display.
	 * @param showUsers true if users should be visible initially, false otherwise.
	 * @param showCameras true if cameras should be visible initially, false otherwise.
	 */
	protected void setGroupMode(boolean enable, String groupId, boolean showUsers, boolean showCameras)
	{
		// Member ids come from the keys of the group's Hashtable. The list stays null when
		// disabling or when the group has no member table; setMapToGroupMode treats null as an
		// empty list.
		ArrayList<String> groupMembersId = null;
		if (enable)
		{
			Hashtable<String, Contact> members = addressBookManager.getGroupMembers(groupId);
			if (members != null)
			{
				groupMembersId = Collections.list(members.keys());
			}
		}
		setMapToGroupMode(enable, groupId, groupMembersId, showUsers, showCameras);
	}

	protected void setMapToGroupMode(boolean enable, String groupId, ArrayList<String> specificGroupMembers,
									 boolean showUsers, boolean showCameras)
	{
		// Collects the map positions of members that have a location, for fitZoomToGroup.
		ArrayList<LatLng> groupLocations = new ArrayList<>();

		if (enable)
		{
			// First add all users,
			// then hide those not required by showUsers/Cameras.
			addContactsToMap(usersList);

			// Every user has just been drawn, so the flag is reset so that it matches.
			// hideUsersFromMap then acts only when showUsers is false; it runs before
			// isInGroupMode is set, so it works on whichever set getCurrentUsers returns at that
			// moment.
			hideUsers = false;
			hideUsersFromMap(!showUsers);
			hideCamerasFromMap(!showCameras);

			groupMembers.clear();
			// Only ids that resolve to a User join groupMembers. Example: with three members of
			// which two have a location, groupLocations ends with two entries and fitZoomToMarkers
			// is used.
			for (String memberId : specificGroupMembers != null ? specificGroupMembers : new ArrayList<String>())
			{
				Contact member = addressBookManager.getContact(memberId);
				if (member instanceof User)
				{
					groupMembers.put(memberId, (User) member);

					if (((User) member).getLocation() != null)
					{
						groupLocations.add(
								new LatLng((((User) member).getLocation().getLatitude()),
										(((User) member).getLocation().getLongitude())));
					}
				}
			}

			// Removes markers for visible users outside the group. Members that are not in
			// usersList were never drawn.
			removeNonGroupUsersFromMap();

			fitZoomToGroup(groupLocations);

			// Set last, so that the hide calls above still see the previous mode.
			isInGroupMode = true;
		}
		else
		{
			if (hideUsers)
			{
				addContactsToMap(usersList);
				// Every user is drawn again, so the flag must match for the hide call below to act.
				hideUsers = false;
			}
			else
			{
				// Group members are already drawn while users are shown, so only the others are
				// added back.
				for (Contact usr : usersList)
				{
					if (!groupMembers.containsKey(usr.getId()))
					{
						addContactToMap(usr);
					}
				}
			}

			// Redraws the self marker at the last known location.
			updateSelfLocation(locationManager.getLastLocation());

			if (focusContactId != null)
			{
				setSelectedContact(focusContactId);
				focusContactId = null;
			}

			// groupMembers is cleared and the mode dropped before the hide flags are applied, so
			// the hide calls below act on the full usersList.
			groupMembers.clear();

			isInGroupMode = false;
			hideUsersFromMap(!showUsers);
			hideCamerasFromMap(!showCameras);
		}

		// Stored even when disabling. The group presence handler only reacts to updates whose
		// group id matches this value.
		curDisplayedGroup = groupId;
	}

	//endregion Protected Methods

	//region Private Methods

	private void setMapNoSelfLocationMode(boolean noLocationMode)
	{
		// The flag, the host listener and the subclass's no-GPS message are all updated with the
		// same value.
		this.noSelfLocationMode = noLocationMode;
		if (listener != null)
		{
			listener.setMapNoSelfLocationMode(noLocationMode);
		}

		showNoGpsLocation(noLocationMode);
	}

	/**
	 * Takes a raw list, so elements that are not Contacts are skipped. The ids are gathered before
	 * the adapter check and sent in one batch call.
	 */
	protected void removeContactsFromMap(ArrayList contacts)
	{
		if (contacts == null) return;

		List<String> contactsIds = new ArrayList<>();
		for (Object o : contacts)
		{
			if (o instanceof Contact)
			{
				contactsIds.add(((Contact) o).getId());
			}
		}

		IMapAdapter mapAdapter = getMapAdapter();
		if (mapAdapter == null) return;

		mapAdapter.removeContactsFromMap(contactsIds);
	}

	/**
	 * A null or empty id is ignored.
	 */
	protected void removeContactFromMap(String contactIds)
	{
		if (contactIds == null || contactIds.isEmpty()) return;

		IMapAdapter mapAdapter = getMapAdapter();
		if (mapAdapter == null) return;

		mapAdapter.removeContactFromMap(contactIds);
	}

	/**
	 * A contact without a location from LocationHelper gets no marker. Users carry an acronym and
	 * a presence mode; cameras carry neither.
	 */
	private void addContactToMap(Contact contact)
	{
		Location loc = LocationHelper.getContactLocation(contact);
		if (loc == null) return;

		String acronym = getContactAcronyms(contact);
		IMapAdapter mapAdapter = getMapAdapter();
		if (mapAdapter == null) return;

		boolean isCamera = contact instanceof Camera;
		String contactColor = contact.getColor();
		PresenceMode pMode = (contact instanceof User) ? ((User)contact).getPresence().getPresenceMode() : null;
		mapAdapter.addMapEntity(contact.getId(), loc, isCamera, acronym, pMode, contactColor);
	}

	/**
	 * One batch call covers the whole list, and it is made even when the list is empty. Users take
	 * their position from User.getLocation rather than LocationHelper. Cameras are sent with no
	 * acronym, presence or color.
	 */
	private void addContactsToMap(ArrayList contacts)
	{
		List<MapContact> mapContacts = new ArrayList<>();
		for (Object o : contacts)
		{
			if (o instanceof User)
			{
				mapContacts.add(new MapContact(((User) o).getId(), ((User) o).getLocation(),
						false, getContactAcronyms(((User) o)),
						((User) o).getPresence().getPresenceMode(), ((User) o).getColor()));
			}
			else if (o instanceof Camera)
			{
				mapContacts.add(new MapContact(((Camera) o).getId(), ((Camera) o).getLocation(), true, null, null, null));
			}
		}

		IMapAdapter mapAdapter = getMapAdapter();
		if (mapAdapter == null) return;

		mapAdapter.addMapEntities(mapContacts);
	}

	/**
	 * Unknown ids and a missing adapter are ignored. With updatePosition the marker also moves to
	 * the contact's current LocationHelper position; otherwise only its look changes.
	 */
	private void updateContactDrawable(String contactId, boolean updatePosition)
	{
		if (contactId == null || contactId.isEmpty()) return;

		Contact contact = addressBookManager.getContact(contactId);
		if (contact == null) return;

		boolean isSelected = contactId.equals(selectedContactId);

		PresenceMode pMode = (contact instanceof User) ? ((User) contact).getPresence().getPresenceMode() : null;
		IMapAdapter mapAdapter = getMapAdapter();
		if (mapAdapter == null) return;

		boolean isCamera = contact instanceof Camera;
		String acronyms = getContactAcronyms(contact);
		if (updatePosition)
		{
            mapAdapter.updateContactDrawableAndLocation(contactId,
                    LocationHelper.getContactLocation(contact), isCamera, isSelected, acronyms, pMode, contact.getColor());
        }
        else
        {
            mapAdapter.updateContactDrawable(contactId, isCamera, isSelected, acronyms, pMode, contact.getColor());
        }
    }

    /**
     * Keyed by contact id, so a user listed twice keeps only its last entry.
     */
    private void updateContactExtendData(ArrayList<Contact> contacts)
    {
        if (contacts == null) return;

        IMapAdapter mapAdapter = getMapAdapter();
        if (mapAdapter == null) return;

        // The context is passed to each MapContactExtendData as it is built.
        Hashtable<String, MapContactExtendData> extendData = new Hashtable<>();
        for (Contact contact : contacts)
        {
            // Cameras and users without a PelbeRen presence get no extended data. An empty table
            // is still passed on.
            if (contact instanceof User)
            {
                PelbeRenPresence wbPresence = ((User) contact).getPelbeRenPresence();
                if (wbPresence == null)
                {
                    continue;
                }

                MapContactExtendData data = new MapContactExtendData(getContext(), contact.getId(), wbPresence);
                extendData.put(contact.getId(), data);
            }
        }

        mapAdapter.updateContactExtendData(extendData);
    }

    /**
     * Contacts without a location are skipped, and the remaining ones are moved in one batch call.
     */
    private void updateContactsLocation(ArrayList<Contact> contacts)
    {
        if (contacts == null) return;

        IMapAdapter mapAdapter = getMapAdapter();
        if (mapAdapter == null) return;

        Hashtable<String, Location> locations = new Hashtable<>();
        for (Contact contact : contacts)
        {
            Location location = LocationHelper.getContactLocation(contact);
            if (location == null) continue;

            locations.put(contact.getId(), location);
        }

        mapAdapter.updateContactsLocations(locations);
    }

    /**
     * A contact without a location, or a missing adapter, leaves the marker where it is.
     */
    private void updateContactLocation(Contact contact)
    {
        if (contact == null) return;

        Location location = LocationHelper.getContactLocation(contact);
        if (location == null) return;

        IMapAdapter mapAdapter = getMapAdapter();
        if (mapAdapter == null) return;

        mapAdapter.updateContactLocation(contact.getId(), location);
    }

    /**
     * Replaces the list with the visible cameras from the given list. No marker is added or
     * removed here.
     */
    private void updateCameras(List<Camera> newCamerasList)
    {
        camerasList.clear();

        synchronized (syncObject)
        {
    		for (Camera cam : newCamerasList)
    		{
    			if (isVisibleContact(cam))
    			{
    				camerasList.add(cam);
    			}
    		}
        }
    }

    /**
     * Same as updateCameras, but for users. Users that fail isVisibleContact are dropped from the
     * list, though their markers stay untouched here.
     */
    private void updateUsers(List<User> newUsersList)
    {
        usersList.clear();

        synchronized (syncObject)
        {
    		for (User user : newUsersList)
    		{
    			if (isVisibleContact(user))
    			{
    				usersList.add(user);
    			}
    		}
        }
    }

    /**
     * The lists are refreshed first, so the markers added match the new filtered lists. Hidden
     * categories are left out of the single batch add.
     */
    private void updateAllContacts()
    {
        updateCameras(addressBookManager.getCamerasList());
        updateUsers(addressBookManager.getUsersList());

        ArrayList<Contact> mapContacts = new ArrayList<>();

        if (!hideCameras)
        {
            mapContacts.addAll(camerasList);
        }
        if (!hideUsers)
        {
            mapContacts.addAll(usersList);
        }

        addContactsToMap(mapContacts);
    }

    /**
     * Only users get an acronym, built from the display name; cameras and other contacts get null.
     */
    private String getContactAcronyms(Contact contact)
    {
        if (!(contact instanceof User))
            return null;

        return ContactAcronymsHelper.getContactAcronyms(contact.getDisplayName());
	}

	/**
	 * Matches by id, not by object equality, so a different instance of the same contact still
	 * counts.
	 */
	private boolean listContainsContact(String contactId, ArrayList contactsList)
	{
		if (contactId == null || contactId.isEmpty()) return false;

		for (Object o : contactsList)
		{
			if (o instanceof Contact && contactId.equals(((Contact) o).getId()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * A user is visible when it has a location, is connected and is not in standby. A camera is
	 * visible when it has a location. Null and any other contact type are never visible.
	 */
	private boolean isVisibleContact(Contact contact)
	{
		if (contact == null) return false;

		if (contact instanceof User)
			return (((User) contact).getLocation() != null &&
				   Presence.isConnected(((User) contact).getPresence()) &&
				  !((User) contact).getPresence().isStandby());
		if (contact instanceof Camera)
			return (((Camera)contact).getLocation() != null);
		return false;
	}

	/**
	 * Uses removeContactFromMap for each user, so it makes one adapter call per removed user.
	 */
	private void removeNonGroupUsersFromMap()
	{
		for (User user : usersList)
		{
			if (!groupMembers.containsKey(user.getId()))
			{
				removeContactFromMap(user.getId());
			}
		}
	}

	private void  fitZoomToGroup(ArrayList<LatLng> groupLocations)
	{
		// With one located member, the map centers on that member's location. With two or
		// more, it zooms to fit them all. With none, the map does not move.
		if (groupLocations.size() == 1)
		{
			// Single located member: center the map on its location.
			LatLng latLng = groupLocations.get(0);
			Location loc = new Location("");
			loc.setLatitude(latLng.getLatitude());
			loc.setLongitude(latLng.getLongitude());
			goToLocation(loc);
		}
		else if (groupLocations.size() > 0)
		{
			fitZoomToMarkers(groupLocations);
		}
	}

	/**
	 * In group mode this returns only the members that are also in usersList, so hiding or showing
	 * users never touches non-members.
	 */
	private ArrayList<User> getCurrentUsers()
	{
		if (isInGroupMode)
		{
			return getGroupMembersIfExistInUsers();
		}
		return usersList;
	}

	/**
	 * Uses usersList.contains, which relies on User equality rather than ids.
	 */
	private ArrayList<User> getGroupMembersIfExistInUsers()
	{
		ArrayList<User> members = new ArrayList<>();
		for (User user : groupMembers.values())
		{
			if (usersList.contains(user))
			{
				members.add(user);
			}
		}
		return members;
	}

	//endregion Private Methods

//region Events

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(UIUsersPelbeRenPresencesChangedEvent event)
    {
        // A sticky event, so the last one posted is delivered on registration, but it is dropped
        // while the map is not ready. A user that is no longer visible is removed from the list
        // and sent for marker removal even if it was never listed. A new visible user always joins
        // usersList, but is drawn only when users are shown and group mode is off. An existing
        // user always gets its extended data refreshed.
        if (!mapReady) return;

        synchronized (syncObject)
        {
            // Should add new location markers.
            // Should move exiting if location changed.
            ArrayList<Contact> toAdd = new ArrayList<>();
            ArrayList<Contact> toMove = new ArrayList<>();
            ArrayList<Contact> toExtendDataUpdate = new ArrayList<>();
            ArrayList<Contact> toRemove = new ArrayList<>();

            for (UserPelbeRenPresenceUpdate update : event.getPresenceUpdates())
            {
                if (update == null) continue;

                User user = update.getUser();
                if (!isVisibleContact(user))
                {
                    // No longer visible, should remove from map.
                    if (usersList.contains(user))
                    {
                        usersList.remove(user);
                    }
                    toRemove.add(user);
                }
                else
                {
                    if (!usersList.contains(user))
                    {
                        // Should add a marker.
                        usersList.add(user);

                        if (!hideUsers && !isInGroupMode)
                        {
                            toAdd.add(user);
                            toExtendDataUpdate.add(user);
                        }
                    }
                    else
                    {
                        // A move is sent when either presence or location is missing, or when a
                        // coordinate differs. Example: old (10.0, 20.0) and new (10.0, 20.5)
                        // differ in longitude, so the user moves.
                        if (!hideUsers)
                        {
                            // Should update location?
                            if (update.getOldPelbeRenPresence() == null || update.getOldPelbeRenPresence().getLocation() == null ||
                                    update.getNewPelbeRenPresence() == null || update.getNewPelbeRenPresence().getLocation() == null ||
                                    update.getNewPelbeRenPresence().getLocation().getLatitude() != update.getOldPelbeRenPresence().getLocation().getLatitude() ||
                                    update.getNewPelbeRenPresence().getLocation().getLongitude() != update.getOldPelbeRenPresence().getLocation().getLongitude())
                            {
                                // Location changed.
                                toMove.add(user);
                            }
                        }

                        toExtendDataUpdate.add(user);
                    }
                }
            }

            // Adds run before the extended-data update, so newly added users already have markers
            // when their data arrives.
            addContactsToMap(toAdd);
            removeContactsFromMap(toRemove);
            updateContactsLocation(toMove);
            updateContactExtendData(toExtendDataUpdate);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(UIUsersLocationsChangedEvent event)
    {
    	// Same classification as the PelbeRen presence handler, but with no extended data. A move
    	// is sent when the old location is missing, or when a new location exists and differs; a
    	// null new location with an old one present sends no move.
    	if (!mapReady) return;

    	synchronized (syncObject)
    	{
			// Should add new location markers.
			// Should move exiting if location changed.
			ArrayList<Contact> toAdd = new ArrayList<>();
			ArrayList<Contact> toMove = new ArrayList<>();
			ArrayList<Contact> toRemove = new ArrayList<>();

			for (UserLocationUpdate update : event.getLocationUpdates())
			{
				User user = update.getUser();
				if (!isVisibleContact(user))
				{
					// No longer visible, should remove from map.
					if (usersList.contains(user))
					{
						usersList.remove(user);
					}
					toRemove.add(user);
				}
				else
				{
					if (!usersList.contains(user))
					{
						// Should add a marker.
						usersList.add(user);

						if (!hideUsers && !isInGroupMode)
						{
							toAdd.add(user);
						}
					}
					else if (!hideUsers)
					{
						// Should update location?
						if (update.getOldLocation() == null ||
								(update.getNewLocation() != null && (update.getNewLocation().getLatitude() != update.getOldLocation().getLatitude() ||
													update.getNewLocation().getLongitude() != update.getOldLocation().getLongitude())))
						{
							// Location changed.
							toMove.add(user);
						}
					}
				}
			}

			addContactsToMap(toAdd);
			removeContactsFromMap(toRemove);
			updateContactsLocation(toMove);
    	}
    }

	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onEvent(UIContactPresenceChangedEvent event)
	{
		// Unlike the location handlers, each user is handled with its own adapter call as it is
		// seen, not in one batch.
		if (!mapReady) return;

		if (event.getPresenceMap() == null)
			return;

		synchronized (syncObject)
		{
			for (UserPresenceUpdateModel updateModel : event.getPresenceMap().values())
			{
				User user = updateModel.User;
				if (!isVisibleContact(user))
				{
					// No longer visible, should remove from map.
					if (usersList.contains(user))
					{
						usersList.remove(user);
					}
					removeContactFromMap(user.getId());
				}
				else
				{
					if (!usersList.contains(user))
					{
						// Should add a marker.
						usersList.add(user);

						if (!hideUsers && !isInGroupMode)
						{
							addContactToMap(user);
						}
					}
					else
					{
						// Existing user.
						boolean presenceChanged = updateModel.Presence != updateModel.PreviousPresence;
						// Redraws only when the presence value changed and users are shown. In
						// group mode, non-members are skipped so that no hidden marker is touched.
						if (!hideUsers && presenceChanged)
						{
							// Update presence.
							boolean showContact = isInGroupMode ? groupMembers.containsKey(user.getId()) : true;
							if (showContact)
							{
								updateContactDrawable(user.getId(), false);
							}
						}
					}
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onEvent(UIGroupMembersPresenceChangedEvent event)
	{
		// Only updates for the group on display are used. A connected member that resolves to a
		// User is added to groupMembers and drawn unless users are hidden. Any other member is
		// removed from both.
		if (!mapReady || curDisplayedGroup == null) return;
		for (GroupMemberPresenceUpdate groupMemberPresenceUpdate : event.groupMemberPresenceUpdates)
		{
			if (TextUtils.equals(curDisplayedGroup, groupMemberPresenceUpdate.getGroupId()))
			{
				String memberId = groupMemberPresenceUpdate.getMemberId();
				Contact member = addressBookManager.getContact(memberId);
				// A member is stored in groupMembers even while users are hidden, so that unhiding
				// through getCurrentUsers includes it.
				if (groupMemberPresenceUpdate.getPresence() != null && groupMemberPresenceUpdate.getPresence().isConnected() && member instanceof User)
				{
					groupMembers.put(memberId, (User) member);
					if (!hideUsers)
					{
						addContactToMap(member);
					}
				}
				else
				{
					groupMembers.remove(memberId);
					removeContactFromMap(memberId);
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(UIContactsChangedEvent event)
	{
		if (!mapReady) return;

		// Rebuilds usersList from the event. Markers are not added or removed here.
		updateUsers(event.getUserList());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UICamerasAddedEvent event)
    {
        if (!mapReady) return;

        synchronized (syncObject)
        {
			// Cameras already in the list, or without a location, are ignored. A new camera is
			// listed even while cameras are hidden, so unhiding draws it.
			for (Camera camera : event.getNewCameras())
			{
				if (isVisibleContact(camera) && !camerasList.contains(camera))
				{
					camerasList.add(camera);
					if (!hideCameras)
					{
						addContactToMap(camera);
					}
				}
			}
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UIContactsAddedEvent event)
    {
        // Unlike the other handlers, this one has no mapReady check; an empty user list returns
        // early. New visible users are listed whether or not users are hidden, and are drawn in
        // one batch only when users are shown.
        if (event.getNewUsers().size() == 0) return;

        synchronized (syncObject)
        {
			// Should add new location markers.
			ArrayList<Contact> toAdd = new ArrayList<>();
			for (User user : event.getNewUsers())
			{
				if (isVisibleContact(user) && !usersList.contains(user))
				{
					// Should add a marker.
					usersList.add(user);
					toAdd.add(user);
				}
			}

			if (!hideUsers)
			{
				addContactsToMap(toAdd);
			}
        }
    }

    /**
     * EventBus delivers to higher-priority subscribers first within a thread mode, so this runs
     * before default-priority subscribers of the same event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 9)
    public void onEvent(UIContactsRemovedEvent event)
    {
        if (!mapReady) return;

        synchronized (syncObject)
        {
    		usersList.removeAll(event.getRemovedUsers());
    		// Copied into a Contact list to fit the raw-list parameter; the ids are then removed
    		// in one batch.
    		removeContactsFromMap(new ArrayList<Contact>(event.getRemovedUsers()));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(UICamerasRemovedEvent event)
	{
		if (!mapReady) return;

    	synchronized (syncObject)
		{
			camerasList.removeAll(event.getRemovedCameras());
			removeContactsFromMap(new ArrayList<Contact>(event.getRemovedCameras()));
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(UICamerasChangeEvent event)
	{
		if (!mapReady) return;

		// Rebuilds camerasList only, with the same filter as the initial load.
		updateCameras(event.getCameras());
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UIContactsDetailsUpdateEvent event)
    {
        // Only ids that resolve to a Camera are handled. A camera that is no longer visible is
        // skipped, and its list entry and marker stay as they are. The continue inside the
        // synchronized block releases the lock before the next id.
        for (String contactId : event.getUpdateContactIds())
        {
            Contact contact = addressBookManager.getContact(contactId);

            if (!(contact instanceof Camera)) continue;

            Camera camera = (Camera) contact;

        	synchronized (syncObject)
			{
				if (!isVisibleContact(camera)) continue;

				if (!camerasList.contains(camera))
				{
					camerasList.add(camera);
					if (!hideCameras)
					{
						addContactToMap(camera);
					}
				}
				else if (!hideCameras)
				{
					updateContactLocation(camera);
				}
			}
        }
    }

	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEvent(UILocationChangedEvent event)
	{
		// No-self-location mode is on when location is off or the event carries no location. The
		// self marker is still updated with the event's location in every case.
		if (!locationManager.getLocationIsEnabled())
		{
			setMapNoSelfLocationMode(true);
		}
		else if (event.getLocation() == null)
		{
			setMapNoSelfLocationMode(true);
		}
		else
		{
			setMapNoSelfLocationMode(false);
		}

		updateSelfLocation(event.getLocation());
	}

	@Subscribe(sticky = true, priority = 10, threadMode = ThreadMode.MAIN)
	public void onEvent(UIChangeDeviceLocationModeEvent event)
	{
		// Priority 10 puts this ahead of lower-priority subscribers of the same event. Turning
		// location off clears the self marker; turning it on redraws the marker at the last fix
		// without clearing no-self-location mode.
		if (!locationManager.getLocationIsEnabled())
		{
			updateSelfLocation(null);
			setMapNoSelfLocationMode(true);
		}
		else
		{
			updateSelfLocation(locationManager.getLastLocation());
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(UIDeviceLanguageChangeEvent event)
	{
		// The map language changes only when the manager's display language differs from the
		// stored one.
		if (languageType != languageManager.getDisplayLanguage())
		{
			languageType = languageManager.getDisplayLanguage();
			changeMapLanguage(languageType);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(UISettingsChangedEvent event)
	{
		// In case application language changed.
		if (languageType != event.getNewSettingsModel().getLanguage())
		{
			if (languageType != languageManager.getDisplayLanguage())
			{
				languageType = languageManager.getDisplayLanguage();
				changeMapLanguage(languageType);
			}
		}
	}

//endregion Events

	@Override
	public void beginSearch()
	{
	}

	/**
	 * The search callbacks have empty bodies, so search calls leave the map unchanged.
	 */
	@Override
	public void filterList(String text)
	{

	}

	@Override
	public void endSearch()
	{
	}
}
