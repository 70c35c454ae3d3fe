/*
 * Embeds a vendor map as a child fragment and connects it to the panels around it. Map callbacks
 * such as contact taps, cluster taps, dropped pins, polygon selection and center-button visibility
 * arrive through the listener interfaces and become content fragments: talk, camera, contact list,
 * share, search and ad-hoc group screens. Filter switches and the types-and-filters panel pass
 * show/hide flags to the map under one shared lock, and the chosen map style is saved through the
 * settings manager. Group mode saves the previous user and camera filter states on entry and
 * restores them on exit. View listeners are wired in onResume and removed in onPause, and the map
 * listener is removed in onStop.
 */
package com.vellerex.italk.gui.fragments.maps;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.events.UIChangeDeviceLocationModeEvent;
import com.vellerex.italk.gui.events.UIContactsRemovedEvent;
import com.vellerex.italk.gui.fragments.AddContactsFragment;
import com.vellerex.italk.gui.fragments.BaseFragment;
import com.vellerex.italk.gui.fragments.CameraCallFragment;
import com.vellerex.italk.gui.fragments.CameraCallFragment_;
import com.vellerex.italk.gui.fragments.ContactsListFragment;
import com.vellerex.italk.gui.fragments.ContactsListFragment_;
import com.vellerex.italk.gui.fragments.CreateAddHokGroupFragment;
import com.vellerex.italk.gui.fragments.CreateAddHokGroupFragment_;
import com.vellerex.italk.gui.fragments.GeoLocationFragment;
import com.vellerex.italk.gui.fragments.MapSearchFragment;
import com.vellerex.italk.gui.fragments.MapSearchFragment_;
import com.vellerex.italk.gui.fragments.MapTypeAndFiltersFragment;
import com.vellerex.italk.gui.fragments.ShareLocationFragment;
import com.vellerex.italk.gui.fragments.ShareLocationFragment_;
import com.vellerex.italk.gui.fragments.TalkFragment;
import com.vellerex.italk.gui.fragments.TalkFragment_;
import com.vellerex.italk.gui.managers.AddressBookManager;
import com.vellerex.italk.gui.managers.LocationManager;
import com.vellerex.italk.gui.managers.MapManager;
import com.vellerex.italk.gui.managers.SettingsManager;
import com.vellerex.italk.gui.managers.VoiceManager;
import com.vellerex.italk.gui.models.AddHockGroupExpirationTime;
import com.vellerex.italk.gui.models.ContactsFragmentType;
import com.vellerex.italk.gui.models.MapStyleType;
import com.vellerex.italk.gui.models.Polygon;
import com.vellerex.italk.gui.views.animations.SlideAnimation;
import com.vellerex.italk.gui.views.widgets.FloatingToggleButton;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.pelberen.sdk.models.contacts.Camera;
import com.pelberen.sdk.models.contacts.Contact;
import com.pelberen.sdk.models.contacts.Group;
import com.pelberen.sdk.models.contacts.User;
import com.pelberen.sdk.models.location.Place;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import javax.inject.Inject;

import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MapFragment extends BaseFragment implements BaseMapFragment.OnMapFragmentInteractionListener,
        TalkFragment.IFocusOnMapListener, CreateAddHokGroupFragment.CreateAddHokGroupFragmentListener,
        MapSearchFragment.OnMapSearchFragmentInteractionListener, MapTypeAndFiltersFragment.MapTypesAndFiltersListener {
    public static final String TAG = "MapFragment";
    /**
     * Contact whose talk or camera panel was last opened from the map. A second tap on it can
     * toggle the panel instead of reopening it, its id is written to focusContactId when state is
     * saved, and the voice manager is told it was deselected on stop.
     */
    private Contact selectedContact;
    RelativeLayout mapFiltersRelativeLayout;
    View centerMapButton;
    /**
     * True while the map is centered on the user, when the center button should be parked
     * off-screen. The layout listener in onResume reads it so the first layout already places the
     * button hidden.
     */
    private boolean isMapOnCenterMode = true;
    private ViewTreeObserver.OnGlobalLayoutListener centerMapButtonGlobalLayoutListener;
    /**
     * Horizontal offset that parks the center button off-screen: its measured width plus its end
     * margin, negated for right-to-left layouts. For example, a width of 56 px and a margin of 16
     * px give 72, or -72 in RTL. The hide and show methods compare translationX against this value
     * and against 0.
     */
    private int centerButtonSlideValue;
    TextView textViewLocation;
    TextView textViewLocationActions;
    LinearLayout linearLayoutDroppedLocation;
    RelativeLayout relativeLayoutNoGPS;
    View satelliteButton;
    RelativeLayout relativeLayoutLocationPickingMode;
    FloatingToggleButton toggleButtonLocationPickingMode;
    Switch switchFilterHouseNumber;
    Switch switchFilterInterestPoint;
    private MapStyleType currentMapStyle;
    /**
     * Lock shared by the style change and by every filter method, so calls from these paths into
     * the map fragment run one at a time.
     */
    private Object filterSyncObject = new Object();
    /**
     * Address of the last dropped pin, or its formatted coordinates when reverse geocoding returns
     * nothing. The share span reads this field when it is clicked, not when it is built.
     */
    private String selectedAddress;
    private IFullScreenListener fullScreenListener;
    /**
     * Draft of the ad-hoc group drawn in polygon mode. showCreateAddHockGroupFragment creates it,
     * the edit callbacks change it, onPolygonClick rebuilds the form from it, and turning polygon
     * mode off clears it.
     */
    private Polygon polygon;
    FloatingToggleButton toggleButtonPolygonMode;
    RelativeLayout relativeLayoutPolygonMode;
    /**
     * Last group form that was opened; updateAddHockGroupFragmentContacts sends participant
     * changes to it.
     */
    private CreateAddHokGroupFragment createAddHokGroupFragment = null;
    /**
     * Child map fragment built in initMapFragment; every map operation in this class goes through
     * it.
     */
    private BaseMapFragment mapVendorFragment;
    RelativeLayout relativeLayoutGroupMode;
    ImageView imageViewCloseGroupMode;
    TextView textViewGroupModeLabel;

    @ViewById(R.id.mapFragmentControlsContainer)
    View mapFragmentControlsContainer;
    @ViewById(R.id.relativeLayoutMapPlaceholder)
    View relativeLayoutMapPlaceholder;
    @ViewById(R.id.dummyFocusedItemInMap)
    View dummyFocusedItemInMap;
    @ViewById(R.id.imageViewSearch)
    ImageView imageViewSearch;
    /**
     * Contact the map centers on when it is built. It is overwritten with the selected contact's
     * id when state is saved, and cleared by reset and onLocationClick.
     */
    @FragmentArg
    String focusContactId;
    @FragmentArg
    boolean hideSearchPart;
    /**
     * Group whose mode onResume reapplies; setGroupMode sets it on entry and clears it on exit.
     */
    @FragmentArg
    String selectedGroupId;

    @Inject
    AddressBookManager addressBookManager;
    @Inject
    VoiceManager voiceManager;
    @Inject
    LocationManager locationManager;
    @Inject
    SettingsManager settingsManager;
    @Inject
    MapManager mapManager;
    /**
     * Ids from the last cluster tap or multi-result search. onSelectContacts sorts this list in
     * place so it can compare it with a new tap.
     */
    private ArrayList<String> selectedContactsIds;
    private ContactsListFragment contactsListFragment;
    private GeoLocationFragment geoLocationFragment;
    MapTypeAndFiltersFragment mapFiltersFragment;
    /**
     * Filter states captured on the first entry into group mode and put back on exit. Both are
     * false if group mode was never entered.
     */
    private boolean switchFilterCamerasPrevState;
    private boolean switchFilterUsersPrevState;

    public MapFragment() {
    }

    /**
     * Builds the map child before the style is read, so later calls in the lifecycle find
     * mapVendorFragment already attached.
     */
    @Override
    protected void afterViews() {
        initControlsHeader();
        initMapFragment();

        // The stored style name is turned back into the enum with valueOf, so a name that matches
        // no constant throws IllegalArgumentException. With no stored value the style falls back
        // to Vector.
        if (settingsManager.getMapStyleType() != null) {
            currentMapStyle = MapStyleType.valueOf(settingsManager.getMapStyleType());
        } else {
            currentMapStyle = MapStyleType.Vector;
        }

        // The search icon gets a white tint over satellite imagery and a dark tint on every other
        // style.
        if (currentMapStyle == MapStyleType.Satellite) {
            imageViewSearch.setColorFilter(getResources().getColor(R.color.wb_bg_white));
        } else {
            imageViewSearch.setColorFilter(getResources().getColor(R.color.wb_bg_dark));
        }

        imageViewCloseGroupMode.setOnClickListener(v -> setGroupMode(false, null));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both switches are checked again on each start. The resumeAllSwitches call in onResume
        // then passes !isChecked, which is false, so points of interest and house numbers start
        // out shown.
        if (switchFilterHouseNumber != null) {
            switchFilterHouseNumber.setChecked(true);
        }
        if (switchFilterInterestPoint != null) {
            switchFilterInterestPoint.setChecked(true);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is recorded when the fragment has no view.
        if (getView() == null) {
            return;
        }

        focusContactId = selectedContact != null ? selectedContact.getId() : null;
    }

    @Override
    public void onResume() {
        super.onResume();

        resumeAllSwitches();

        if (mapVendorFragment != null) {
            mapVendorFragment.setListener(this);
        }

        if (centerMapButton != null) {
            // Runs after layout and parks the center button off-screen while in center mode. It
            // removes itself on that first run, so the offset is measured once. If center mode is
            // off it stays registered until onPause.
            centerMapButtonGlobalLayoutListener = () -> {
                if (centerMapButton != null && isMapOnCenterMode) {
                    centerMapButton.getViewTreeObserver().removeOnGlobalLayoutListener(centerMapButtonGlobalLayoutListener);
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) centerMapButton.getLayoutParams();
                    centerButtonSlideValue = centerMapButton.getMeasuredWidth() + layoutParams.getMarginEnd();
                    if (ViewCompat.getLayoutDirection(centerMapButton) == ViewCompat.LAYOUT_DIRECTION_RTL) {
                        centerButtonSlideValue = -centerButtonSlideValue;
                    }
                    centerMapButton.setTranslationX(centerButtonSlideValue);
                }
            };
            centerMapButton.getViewTreeObserver().addOnGlobalLayoutListener(centerMapButtonGlobalLayoutListener);
        }

        if (centerMapButton != null) {
            centerMapButton.setOnClickListener(view -> centerMap());
        }
        if (satelliteButton != null) {
            satelliteButton.setOnClickListener(view -> setMapFiltersVisibility());
        }
        if (switchFilterHouseNumber != null) {
            switchFilterHouseNumber.setOnClickListener(view -> filterHouseNumber());
        }
        if (switchFilterInterestPoint != null) {
            switchFilterInterestPoint.setOnClickListener(view -> filterInterestPoint());
        }

        // Asks the user to turn on location services whenever the location manager says activation
        // is needed.
        if (locationManager.getIsLocationActivationNeeded()) {
            locationManager.showLocationActivationDialog(getActivity());
        }

        if (linearLayoutDroppedLocation != null) {
            linearLayoutDroppedLocation.setOnClickListener(view -> onDroppedLocation());
        }
        if (textViewLocation != null) {
            textViewLocation.setOnClickListener(view -> onDroppedLocation());
        }

        // Moves focus to a placeholder view in the map layout when the screen resumes.
        if (dummyFocusedItemInMap != null) {
            dummyFocusedItemInMap.requestFocus();
        }

        if (toggleButtonPolygonMode != null) {
            toggleButtonPolygonMode.setMainImageView(R.drawable.polygon_icon);
            toggleButtonPolygonMode.setFloatingToggleButtonListener(this::onToggleButtonPolygonChecked);
        }

        if (toggleButtonLocationPickingMode != null) {
            toggleButtonLocationPickingMode.setMainImageView(R.drawable.fab_map_location_picking);
            toggleButtonLocationPickingMode.setFloatingToggleButtonListener(this::onToggleButtonLocationPickingChecked);
        }

        if (imageViewSearch != null) {
            imageViewSearch.setOnClickListener(v -> openMapSearch());
        }

        if (mapFiltersFragment != null) {
            mapFiltersFragment.setMapTypesAndFiltersListener(this);
        }

        // Reapplies the group passed in as an argument. If the group still resolves in the address
        // book, group mode is turned on; otherwise it is turned off, which clears selectedGroupId
        // and restores the saved filter states.
        if (selectedGroupId != null) {
            if (addressBookManager.getContact(selectedGroupId) != null) {
                setGroupMode(true, selectedGroupId);
            } else {
                setGroupMode(false, selectedGroupId);
            }
        }
    }

    private void resumeAllSwitches() {
        filterHouseNumber();
        filterInterestPoint();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Removes the layout listener, then dispatches a global layout to the listeners still
        // registered on the observer. The field is set to null so that onResume builds a fresh
        // listener.
        if (centerMapButton != null) {
            centerMapButton.getViewTreeObserver().removeOnGlobalLayoutListener(centerMapButtonGlobalLayoutListener);
            centerMapButton.getViewTreeObserver().dispatchOnGlobalLayout();
            centerMapButtonGlobalLayoutListener = null;
        }

        if (centerMapButton != null) {
            centerMapButton.setOnClickListener(null);
        }
        if (toggleButtonLocationPickingMode != null) {
            toggleButtonLocationPickingMode.setFloatingToggleButtonListener(null);
        }
        if (switchFilterHouseNumber != null) {
            switchFilterHouseNumber.setOnClickListener(null);
        }
        if (switchFilterInterestPoint != null) {
            switchFilterInterestPoint.setOnClickListener(null);
        }
        if (toggleButtonPolygonMode != null) {
            toggleButtonPolygonMode.setFloatingToggleButtonListener(null);
        }
        if (satelliteButton != null) {
            satelliteButton.setOnClickListener(null);
        }
        if (linearLayoutDroppedLocation != null) {
            linearLayoutDroppedLocation.setOnClickListener(null);
        }
        if (textViewLocation != null) {
            textViewLocation.setOnClickListener(null);
        }
        if (mapFiltersFragment != null) {
            mapFiltersFragment.setMapTypesAndFiltersListener(null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The map listener is removed here in onStop, not in onPause, so map callbacks still
        // arrive while the fragment is paused but started.
        if (mapVendorFragment != null) {
            mapVendorFragment.setListener(null);
        }

        if (selectedContact != null) {
            voiceManager.onUserDeselectContact(selectedContact.getId());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is kept as the full-screen callback only if it implements the
        // interface; otherwise onLocationClick skips that step.
        if (context instanceof IFullScreenListener) {
            fullScreenListener = (IFullScreenListener) context;
        }
    }

    public interface IFullScreenListener {
        void setFullScreen(Boolean fullScreen);
    }

    private void resetSelectedSearchedLocation() {
        mapVendorFragment.showViewPicker(false);
    }

    /**
     * Returns true only when the tapped id equals the current selection and the panel for its type
     * is in front: the talk panel for a User, the camera panel for a Camera. Any other contact
     * type returns false.
     */
    private boolean isSelectedContactOnFrontOfPanel(String contactId, Contact contact) {
        if (contact == null || selectedContact == null || !TextUtils.equals(contactId, selectedContact.getId())) {
            return false;
        }

        return (contact instanceof User && isTheFrontFragment(TalkFragment.TAG)) ||
                (contact instanceof Camera && isTheFrontFragment(CameraCallFragment.TAG));
    }

    private void initControlsHeader() {
        mapFragmentControlsContainer.setTag(true);
    }

    private void initMapFragment() {
        // The map is built with the initial focus contact and gets its listener before the
        // transaction. commitNow runs the replacement at once, so the child is attached by the
        // time later lifecycle calls use it.
        mapVendorFragment = MapBoxFragment_.builder().focusContactId(focusContactId).build();
        if (mapVendorFragment == null) {
            return;
        }

        mapVendorFragment.setListener(this);

        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager == null) {
            return;
        }

        fragmentManager.beginTransaction()
                .replace(R.id.relativeLayoutMapPlaceholder, mapVendorFragment, "MapBoxFragment_").commitNow();
    }

    /**
     * Keeps only the ids that resolve to a User. For example, ["u1", "cam1", "x"], where cam1 is a
     * camera and x is unknown, gives ["u1"].
     */
    private String[] getUsersFromContactsList(ArrayList<String> participantsIds) {
        ArrayList<String> votedParticipantsIds = new ArrayList<>();
        for (String participantsId : participantsIds) {
            if (addressBookManager.getContact(participantsId) instanceof User) {
                votedParticipantsIds.add(participantsId);
            }
        }
        return votedParticipantsIds.toArray(new String[votedParticipantsIds.size()]);
    }

    private void toggleSatellite(MapStyleType mapStyleType) {
        changeMapStyle(mapStyleType);
    }

    /**
     * Under the filter lock: tints the search icon, updates currentMapStyle, passes the style to
     * the map and saves its name, which afterViews reads back with valueOf. A style other than
     * Vector gets the white tint.
     */
    private void changeMapStyle(MapStyleType mapStyleType) {
        synchronized (filterSyncObject) {
            if (mapVendorFragment == null) {
                return;
            }

            if (mapStyleType == MapStyleType.Vector) {
                imageViewSearch.setColorFilter(getResources().getColor(R.color.wb_bg_dark));
            } else {
                imageViewSearch.setColorFilter(getResources().getColor(R.color.wb_bg_white));
            }

            currentMapStyle = mapStyleType;
            mapVendorFragment.changeMapStyle(currentMapStyle);
            settingsManager.setMapStyleType(currentMapStyle.name());
        }
    }

    private void onDroppedLocation() {
        if (mapVendorFragment != null) {
            mapVendorFragment.onDroppedLocation();
        }
        if (relativeLayoutLocationPickingMode != null) {
            relativeLayoutLocationPickingMode.setVisibility(View.GONE);
        }
    }

    private void shareLocation(double latitude, double longitude, String address) {
        ShareLocationFragment shareLocationFragment = ShareLocationFragment_.builder()
                .latitude(latitude)
                .longitude(longitude)
                .geoLocationStreetAddress(address)
                .titleResId(R.string.share_with)
                .buttonResId(R.string.share).build();

        setContentFragment(shareLocationFragment, ShareLocationFragment.TAG, false);
    }

    private void navigationToLocation(double latitude, double longitude) {
        // Locale.US keeps the dot as the decimal separator, so the geo URI stays valid in
        // comma-decimal locales. %f prints six decimals, so 32.0853 and 34.7818 become
        // "geo:32.085300,34.781800?q=32.085300,34.781800".
        String navigationScheme = String.format(Locale.US, "geo:%f,%f?q=%f,%f", latitude, longitude, latitude, longitude);
        Uri navigationUri = Uri.parse(navigationScheme);
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, navigationUri);
        try {
            startActivity(mapIntent);
        } catch (Exception e) {
            // no app available to handle the geo intent
        }
    }

    /**
     * The search fragment receives this class both as its general listener and as its
     * search-interaction listener.
     */
    private void openMapSearch() {
        MapSearchFragment mapSearchFragment = openMapSearchFragment();
        mapSearchFragment.setOnMapSearchFragmentInteractionListener(this);
    }

    @NonNull
    private MapSearchFragment openMapSearchFragment() {
        MapSearchFragment mapSearchFragment = MapSearchFragment_.builder().build();
        mapSearchFragment.setListener(this);
        setContentFragment(mapSearchFragment, MapSearchFragment.TAG, false, true);
        return mapSearchFragment;
    }

    private void removeSearchFragment() {
        // Pops the search panel first. Then, if the dropped-location bar is showing, it leaves
        // picking mode; that call returns early if the map has already left picking mode.
        onBackPressed(true);

        if (linearLayoutDroppedLocation.getVisibility() == View.VISIBLE) {
            onToggleButtonLocationPickingChecked(false);
        }
    }

    private void showSearchResultsOnMap(ArrayList<String> contactsIds) {
        if (contactsIds == null) {
            return;
        }

        // Clears the single-contact selection so the next single tap is never treated as a repeat.
        selectedContact = null;
        selectedContactsIds = contactsIds;

        fitMapZoomToSearchResults(contactsIds);
    }

    /**
     * Collects the positions of Users that have a location; cameras, unknown ids and users without
     * a location are skipped. The map is asked to fit the list even when it is empty.
     */
    private void fitMapZoomToSearchResults(ArrayList<String> participantsIds) {
        ArrayList<LatLng> coordinates = new ArrayList<>();
        for (String participantsId : participantsIds) {
            if (addressBookManager.getContact(participantsId) instanceof User) {
                User contact = (User) addressBookManager.getContact(participantsId);
                if (contact.getLocation() != null) {
                    coordinates.add(new LatLng(contact.getLocation().getLatitude(), contact.getLocation().getLongitude()));
                }
            }
        }

        mapVendorFragment.fitZoomToMarkers(coordinates);
    }

    private void setMapFiltersVisibility() {
        if (mapFiltersRelativeLayout != null) {
            mapFiltersRelativeLayout.setVisibility(mapFiltersRelativeLayout.getVisibility() == View.VISIBLE ?
                    View.GONE : View.VISIBLE);
        }
    }

    /**
     * A true argument hides cameras on the map; onToggleMapFilters passes the panel's checked
     * value straight through.
     */
    protected void filterCameras(boolean isCamerasFiltered) {
        synchronized (filterSyncObject) {
            if (mapVendorFragment != null) {
                mapVendorFragment.hideCamerasFromMap(isCamerasFiltered);
            }
        }
    }

    protected void filterUsers(boolean isUsersFiltered) {
        synchronized (filterSyncObject) {
            if (mapVendorFragment != null) {
                mapVendorFragment.hideUsersFromMap(isUsersFiltered);
            }
        }
    }

    /**
     * A checked switch means the layer is shown, so the negated state goes to the hide call:
     * checked gives hide=false.
     */
    protected void filterInterestPoint() {
        synchronized (filterSyncObject) {
            if (mapVendorFragment != null && switchFilterInterestPoint != null) {
                mapVendorFragment.hideInterestPointsFromMap(!switchFilterInterestPoint.isChecked());
            }
        }
    }

    protected void filterHouseNumber() {
        synchronized (filterSyncObject) {
            if (mapVendorFragment != null && switchFilterHouseNumber != null) {
                mapVendorFragment.hideHouseNumbersFromMap(!switchFilterHouseNumber.isChecked());
            }
        }
    }

    /**
     * Re-centers by applying the map manager's current tracking mode to the map.
     */
    protected void centerMap() {
        if (mapVendorFragment == null) {
            return;
        }

        mapVendorFragment.setTrackingMode(mapManager.getMapTrackingMode());
    }

    protected void onToggleButtonLocationPickingChecked(boolean isToggled) {
        // Returns at once when the map is already in the requested mode, so repeated toggles do
        // not reset the bar text or the listeners.
        if (mapVendorFragment.isLocationPickingMode == isToggled) return;

        if (relativeLayoutLocationPickingMode == null) {
            return;
        }

        relativeLayoutLocationPickingMode.setVisibility(isToggled ? View.VISIBLE : View.GONE);

        if (linearLayoutDroppedLocation != null) {
            linearLayoutDroppedLocation.setVisibility(isToggled ? View.VISIBLE : View.GONE);

            if (textViewLocation != null) {
                // Resets the bar to the prompt text and clears the share/navigate actions, so an
                // address from an earlier pin is not shown in the new mode.
                textViewLocation.setText(getText(R.string.select_location));
            }
            if (textViewLocationActions != null) {
                textViewLocationActions.setText("");
            }

            if (isToggled) {
                linearLayoutDroppedLocation.setOnClickListener(view -> onDroppedLocation());
            } else {
                linearLayoutDroppedLocation.setOnClickListener(null);
            }
        }

        if (mapVendorFragment != null) {
            mapVendorFragment.setLocationPickingMode(isToggled);
        }
    }

    protected void onToggleButtonPolygonChecked(boolean isToggled) {
        if (relativeLayoutPolygonMode == null) {
            return;
        }

        relativeLayoutPolygonMode.setVisibility(isToggled ? View.VISIBLE : View.GONE);
        if (mapVendorFragment != null) {
            mapVendorFragment.setPolygonMode(isToggled);
        }
        // Turning polygon mode off removes the group screens and discards the draft, so a later
        // onPolygonClick finds no polygon and does nothing.
        if (!isToggled) {
            removeAddHockGroupFragment();
            polygon = null;
        }
    }

    protected void setToggleButtonPolygonMode(boolean isToggled) {
        if (toggleButtonPolygonMode != null) {
            toggleButtonPolygonMode.setChecked(isToggled);
        }
    }

    protected void setToggleButtonPickingMode(boolean isToggled) {
        toggleButtonLocationPickingMode.setChecked(isToggled);
    }

    /**
     * Leaves group mode if a group is set, then clears the focus contact.
     */
    public void reset() {
        if (selectedGroupId != null) {
            setGroupMode(false, focusContactId);
        }
        focusContactId = null;
    }

    public void setGroupMode(boolean isGroupModeOn, String selectedGroupId) {
        if (mapVendorFragment == null) {
            return;
        }

        // The group banner follows isGroupModeOn. The id passed to the map comes from the
        // argument, not from the field.
        relativeLayoutGroupMode.setVisibility(isGroupModeOn ? View.VISIBLE : View.GONE);

        if (isGroupModeOn) {
            this.selectedGroupId = selectedGroupId;
            Contact contactByAddress = addressBookManager.getContact(selectedGroupId);
            // The label is built from the group's display name. onResume turns group mode on only
            // after checking that the group resolves.
            String labelText = String.format(getString(R.string.group_mode_label), contactByAddress.getDisplayName());
            textViewGroupModeLabel.setText(labelText);

            if (mapFiltersFragment != null) {
                // States are captured only if the map is not already in group mode, so moving from
                // one group to another keeps the filter states from before the first group.
                if (!mapVendorFragment.isInGroupMode) {
                    switchFilterCamerasPrevState = mapFiltersFragment.isFilterCamerasChecked();
                    switchFilterUsersPrevState = mapFiltersFragment.isFilterUsersChecked();
                }

                // In group mode the panel's camera switch is set to false and its users switch to
                // true, and the map is given the same pair (true for users, false for cameras).
                mapFiltersFragment.setFilterCameras(false);
                mapFiltersFragment.setFilterUsers(true);
            }

            mapVendorFragment.setGroupMode(isGroupModeOn, selectedGroupId, true, false);
        } else {
            this.selectedGroupId = null;

            if (mapFiltersFragment != null) {
                mapFiltersFragment.setFilterCameras(switchFilterCamerasPrevState);
                mapFiltersFragment.setFilterUsers(switchFilterUsersPrevState);
            }

            // On exit the saved switch states go back to the panel and are also passed to the map.
            mapVendorFragment.setGroupMode(isGroupModeOn, selectedGroupId, switchFilterUsersPrevState, switchFilterCamerasPrevState);
        }

        // Map tracking is turned off while in group mode and turned on again when it ends.
        mapVendorFragment.enableTracking(!isGroupModeOn);
    }

    @Override
    public boolean onBackPressed() {
        // The first back press only closes the filters overlay and returns false. Otherwise the
        // base handler runs with true and the method returns true.
        if (mapFiltersRelativeLayout.getVisibility() == View.VISIBLE) {
            mapFiltersRelativeLayout.setVisibility(View.GONE);
            return false;
        } else {
            super.onBackPressed(true);
            return true;
        }
    }

    public void onLocationFocus(Location location) {
        if (mapVendorFragment == null || location == null) {
            return;
        }

        // Moves the map to the location, then drops a pin there; this map call takes longitude
        // before latitude. Checking the picking toggle afterwards reflects the dropped pin.
        mapVendorFragment.goToLocation(location);
        mapVendorFragment.onDroppedLocation(location.getLongitude(), location.getLatitude());
        if (toggleButtonLocationPickingMode != null) {
            toggleButtonLocationPickingMode.setChecked(true);
        }
    }

    @Override
    public void onSelectContact(String contactId) {
        if (contactId == null || contactId.isEmpty() || mapVendorFragment == null) {
            return;
        }

        Contact contact = addressBookManager.getContact(contactId);
        if (contact == null) {
            return;
        }
        // Tapping the contact whose panel is already in front toggles the panel instead of
        // rebuilding it.
        if (isSelectedContactOnFrontOfPanel(contactId, contact)) {
            togglePanel();
        } else {
            // When the selection moves away from a camera, that camera's stream is closed in the
            // voice manager first.
            if (contact != selectedContact) {
                if (selectedContact instanceof Camera) {
                    voiceManager.closeCamera(selectedContact.getId());
                }
            }

            if (contact instanceof Camera) {
                voiceManager.openCamera(contact.getId());
                // Reuses a camera fragment found under the tag "cameraCallFragment" in the
                // activity's fragment manager if one exists; otherwise it builds a new one for
                // this contact.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                CameraCallFragment cameraCallFragment = (CameraCallFragment) fragmentManager.findFragmentByTag("cameraCallFragment");
                CameraCallFragment fragment;
                if (cameraCallFragment == null) {
                    fragment = CameraCallFragment_.builder()
                            .contactId(contact.getId())
                            .displayName(contact.getDisplayName())
                            .isOpenFromMap(true)
                            .build();
                } else {
                    fragment = cameraCallFragment;
                }
                setContentFragment(fragment, CameraCallFragment.TAG, false);
            } else {
                TalkFragment talkFragment = TalkFragment_.builder()
                        .contactId(contact.getId())
                        .startWithChat(false)
                        .contactDisplayName(contact.getDisplayName())
                        .contactImageUri(contact.getUri())
                        .build();
                setContentFragment(talkFragment, TalkFragment.TAG, true, true);
            }
            // The selection is recorded only on this branch, so a toggle keeps the current
            // selection.
            selectedContact = contact;
        }
    }

    @Override
    public void onSelectContacts(ArrayList<String> contactsId) {
        if (contactsId == null) {
            return;
        }
        boolean toClose = false;
        if (selectedContactsIds != null) {
            // Both lists are sorted in place, including the caller's list, so the comparison
            // ignores order: [b, a] equals a stored [a, b]. A match while the list panel is in
            // front toggles the panel.
            Collections.sort(contactsId);
            Collections.sort(selectedContactsIds);
            if (contactsId.equals(selectedContactsIds) && isTheFrontFragment(ContactsListFragment.TAG)) {
                toClose = true;
            }
        }

        if (toClose) {
            togglePanel();
        } else {
            // A new cluster replaces the single selection and opens a list fixed to exactly these
            // ids.
            selectedContact = null;
            selectedContactsIds = contactsId;
            String[] contactsIdsArr = contactsId.toArray(new String[contactsId.size()]);
            contactsListFragment = ContactsListFragment_.builder().fixedContacts(contactsIdsArr).contactsType(ContactsFragmentType.MapClusterContacts).build();
            setContentFragment(contactsListFragment, ContactsListFragment.TAG, true, true);
        }
    }

    @Override
    public void onMapClick() {
        if (mapFiltersRelativeLayout != null) {
            mapFiltersRelativeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideCentralizedLocationButton() {
        isMapOnCenterMode = true;

        // Slides the button out only from its resting position 0. While it is mid-animation
        // neither this method nor the show method starts a new slide.
        if (centerMapButton.getTranslationX() == 0) {
            SlideAnimation.slideOutToTheRight(centerMapButton, centerButtonSlideValue, null);
        }
    }

    @Override
    public void showCentralizedLocationButton() {
        isMapOnCenterMode = false;

        // Slides the button in only when it is parked at the stored offset, ending at translation
        // 0.
        if (centerMapButton.getTranslationX() == centerButtonSlideValue) {
            SlideAnimation.slideInFromTheRight(centerMapButton, null, 0);
        }
    }

    @Override
    public void setMapNoSelfLocationMode(boolean locationEnabled) {
        // A true argument shows the no-GPS banner and false hides it.
        relativeLayoutNoGPS.setVisibility(locationEnabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showDroppedLocation(final double latitude, final double longitude) {
        final String address = mapManager.reverseGeocode(latitude, longitude);
        // With no address from reverse geocoding, the pin is shown as four-decimal coordinates
        // separated by two spaces, for example "32.0853  34.7818".
        selectedAddress = TextUtils.isEmpty(address) ? String.format("%.4f  %.4f", latitude, longitude) : address;

        final String shareWordStr = getString(R.string.share);
        final String navigateStr = getString(R.string.navigate);

        // The text is a leading space, the share word, " | " and the navigate word. For "Share"
        // and "Navigate", the 17-character string puts the share span at [1, 6) and the navigate
        // span at [9, 17).
        SpannableString ss = new SpannableString(String.format(" %s | %s", shareWordStr, navigateStr));

        ClickableSpan shareSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                shareLocation(latitude, longitude, selectedAddress);
            }
        };

        ClickableSpan navigateSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                navigationToLocation(latitude, longitude);
            }
        };

        ss.setSpan(shareSpan, 1, shareWordStr.length() + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(navigateSpan, ss.length() - navigateStr.length(), ss.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.wb_bg_dark)), 1, shareWordStr.length() + 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.wb_bg_dark)), ss.length() - navigateStr.length(), ss.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

        textViewLocationActions.setText(ss);
        // LinkMovementMethod makes the spans respond to taps, and the transparent highlight keeps
        // a tapped span from being tinted.
        textViewLocationActions.setMovementMethod(LinkMovementMethod.getInstance());
        textViewLocationActions.setHighlightColor(Color.TRANSPARENT);

        if (linearLayoutDroppedLocation != null) {
            linearLayoutDroppedLocation.setVisibility(View.VISIBLE);
        }

        textViewLocation.setText(selectedAddress);
    }

    @Override
    public void showCreateAddHockGroupFragment(ArrayList<String> participantsIds) {
        // Only User ids go into the form and into the new draft polygon, which later edits and
        // onPolygonClick build on.
        String[] contacts = getUsersFromContactsList(participantsIds);

        createAddHokGroupFragment = CreateAddHokGroupFragment_.builder()
                .groupContacts(contacts)
                .build();
        createAddHokGroupFragment.setCreateAddHokGroupFragmentListener(this);
        setContentFragment(createAddHokGroupFragment, CreateAddHokGroupFragment.TAG, false);

        polygon = new Polygon();
        polygon.setParticipantsId(contacts);
    }

    @Override
    public void updateAddHockGroupFragmentContacts(ArrayList<String> participantsIds) {
        // Applies the same User-only filter before sending the ids to the open form; nothing
        // happens if no form has been opened.
        String[] contacts = getUsersFromContactsList(participantsIds);
        if (createAddHokGroupFragment != null) {
            createAddHokGroupFragment.updateAddHockGroupFragmentContacts(contacts);
        }
    }

    @Override
    public void removeAddHockGroupFragment() {
        // Removes both the group form and the add-contacts screen from the back stack by their
        // tags.
        removeFromBackStackByTag(CreateAddHokGroupFragment.TAG);
        removeFromBackStackByTag(AddContactsFragment.TAG);
    }

    @Override
    public void onPolygonClick() {
        // Does nothing if the form is already in front or there is no draft. Otherwise a new form
        // is filled from the draft's name, description, expiry and participants.
        if (isTheFrontFragment(CreateAddHokGroupFragment.TAG)) {
            return;
        }

        if (polygon == null) {
            return;
        }

        createAddHokGroupFragment = CreateAddHokGroupFragment_.builder()
                .groupName(polygon.getDisplayName())
                .description(polygon.getDescription())
                .addHockGroupExpirationTime(polygon.getExpiredTime())
                .groupContacts(polygon.getParticipantsId())
                .build();
        createAddHokGroupFragment.setCreateAddHokGroupFragmentListener(this);
        setContentFragment(createAddHokGroupFragment, CreateAddHokGroupFragment.TAG, false);
    }

    @Override
    public void focusOnMap(String focusContactId) {
        // Null or empty ids are ignored.
        if (mapVendorFragment != null && !TextUtils.isEmpty(focusContactId)) {
            mapVendorFragment.centerMapToContact(focusContactId);
        }
    }

    @Override
    public void focusOnLocation(Location focusContactLocation) {
        mapVendorFragment.focusOnLocation(focusContactLocation);
    }

    @Override
    public void onCreateAddHockGroup(String groupId) {
        // Unchecks the polygon toggle, removes the group screens, then opens a talk panel for the
        // newly created group.
        setToggleButtonPolygonMode(false);
        removeAddHockGroupFragment();

        TalkFragment newTalkFragment = TalkFragment_.builder()
                .contactId(groupId)
                .startWithChat(false)
                .build();

        setContentFragment(newTalkFragment, TalkFragment.TAG, false);
    }

    @Override
    public void onCancelAddHockGroup() {
        setToggleButtonPolygonMode(false);
    }

    @Override
    public void editAddHockGroupDisplayName(String displayName) {
        if (polygon != null) {
            polygon.setDisplayName(displayName);
        }
    }

    @Override
    public void editAddHockGroupDescription(String description) {
        if (polygon != null) {
            polygon.setDescription(description);
        }
    }

    @Override
    public void editAddHockGroupContacts(String[] contacts) {
        if (polygon != null) {
            polygon.setParticipantsId(contacts);
        }
    }

    @Override
    public void editSpinnerExpiredTime(int selectedItemPosition) {
        if (polygon != null) {
            // The spinner position indexes the enum constants in declaration order, so position 0
            // gives the first constant. A position past the last constant throws
            // ArrayIndexOutOfBoundsException.
            polygon.setExpiredTime(AddHockGroupExpirationTime.values()[selectedItemPosition]);
        }
    }

    @Override
    public void onCancelSearch() {
        removeSearchFragment();
    }

    @Override
    public void onSearchClick(ArrayList<String> contactsIds) {
        // An empty result does nothing, one id centers the map on that contact, and several ids
        // fit the zoom around all of them.
        if (contactsIds == null || contactsIds.size() == 0) {
            return;
        }

        if (contactsIds.size() == 1) {
            focusOnMap(contactsIds.get(0));
        } else {
            showSearchResultsOnMap(contactsIds);
        }
    }

    @Override
    public void onLocationClick(Place geoLocation) {
        // Clears any contact focus and selection before asking the host for full screen and
        // placing a marker on the place.
        focusContactId = null;
        selectedContact = null;

        if (fullScreenListener != null) {
            fullScreenListener.setFullScreen(true);
        }

        if (mapVendorFragment != null) {
            mapVendorFragment.showMarkerOnLocation(geoLocation);
        }
    }

    @Override
    public void onToggleMapFilters(MapTypeAndFiltersFragment.MapLayers mapLayers, boolean checked) {
        // Only the Users and Cameras layers are handled; any other layer value does nothing here.
        switch (mapLayers) {
            case Users:
                filterUsers(checked);
                break;
            case Cameras:
                filterCameras(checked);
                break;
        }
    }

    @Override
    public void setMapType(MapStyleType mapType) {
        toggleSatellite(mapType);
    }

    @Subscribe
    public void onEvent(UIChangeDeviceLocationModeEvent event) {
        // When GPS is switched off and the location manager still needs activation, the user is
        // asked again.
        if (!event.isGpsEnabled() && locationManager.getIsLocationActivationNeeded()) {
            locationManager.showLocationActivationDialog(getActivity());
        }
    }

    /**
     * Handled on the main thread at priority 10. If the selected group is among the removed
     * groups, group mode ends and the loop stops at that first match.
     */
    @Subscribe(priority = 10, threadMode = ThreadMode.MAIN)
    public void onEvent(UIContactsRemovedEvent event) {
        for (Group group : event.getRemovedGroups()) {
            if (group.getId().equals(selectedGroupId)) {
                setGroupMode(false, selectedGroupId);
                break;
            }
        }
    }
}
