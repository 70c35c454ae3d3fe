/*
 * Fragment with two layer switches and a map-type radio group that reports the user's choices to a
 * MapTypesAndFiltersListener. afterViews checks the radio button matching the stored map style.
 * onResume attaches click and check listeners and restores the switch states from the map manager,
 * and onPause detaches the listeners and writes the switch states back to it. Switch clicks become
 * onToggleMapFilters calls and radio changes become setMapType calls, but only while a listener is
 * set. On resume, or when an event reports GPS off, it shows the location activation dialog if the
 * location manager says activation is needed.
 */
package com.vellerex.italk.gui.fragments;

import android.widget.RadioGroup;

import androidx.appcompat.widget.SwitchCompat;

import com.vellerex.italk.R;
import com.vellerex.italk.gui.events.UIChangeDeviceLocationModeEvent;
import com.vellerex.italk.gui.managers.LocationManager;
import com.vellerex.italk.gui.managers.MapManager;
import com.vellerex.italk.gui.managers.SettingsManager;
import com.vellerex.italk.gui.models.MapStyleType;

import org.greenrobot.eventbus.Subscribe;

public class MapTypeAndFiltersFragment
        extends BaseFragment
{

    /**
     * Layers that a switch can toggle; the constant is passed to onToggleMapFilters to name which
     * layer changed.
     */
    public enum MapLayers
    {
        Users,
        Cameras
        ;
    }

    SwitchCompat switchFilterCameras;

    SwitchCompat switchFilterUsers;

    RadioGroup radioGroupMapTypeOptions;

    MapManager mapManager;

    SettingsManager settingsManager;

    LocationManager locationManager;

    /**
     * May be null, in which case clicks and radio changes are ignored.
     */
    private MapTypesAndFiltersListener mapTypesAndFiltersListener;

    protected void afterViews() {
        // Set the current map type only when the layout provides the radio group.
        if(radioGroupMapTypeOptions != null) {
            // Any stored style other than Vector selects the satellite button; valueOf throws if
            // the stored string names no MapStyleType constant. No check-change listener is
            // attached yet, so this initial check is not reported.
            int mapTypeRadioId =
                    (MapStyleType.valueOf(settingsManager.getMapStyleType()) == MapStyleType.Vector) ? R.id.radioButtonMap : R.id.radioButtonSatellite;
            radioGroupMapTypeOptions.check(mapTypeRadioId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(switchFilterCameras != null) {
            switchFilterCameras.setOnClickListener(v -> filterCameras());
            // setChecked does not fire the click listener, which reacts only to clicks, so
            // restoring the state sends nothing to the listener.
            switchFilterCameras.setChecked(mapManager.isFilterCamerasChecked());
        }

        if(switchFilterUsers != null) {
            switchFilterUsers.setOnClickListener(v -> filterUsers());
            switchFilterUsers.setChecked(mapManager.isFilterUsersChecked());
        }

        if(radioGroupMapTypeOptions != null) {
            // Attached after afterViews has already checked the stored map type, so only later
            // user changes reach onCheckedMapTypeOptions.
            radioGroupMapTypeOptions.setOnCheckedChangeListener((group, checkedId) -> onCheckedMapTypeOptions(checkedId));
        }

        // The dialog is offered on every resume while activation is still needed.
        if (locationManager.getIsLocationActivationNeeded()) {
            locationManager.showLocationActivationDialog(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clear the listeners while paused and keep the switch states in the map manager.
        if(switchFilterCameras != null) {
            switchFilterCameras.setOnClickListener(null);
            // Saving here lets onResume restore the same switch positions after the view is
            // rebuilt.
            mapManager.setFilterCamerasChecked(switchFilterCameras.isChecked());
        }

        if(switchFilterUsers != null) {
            switchFilterUsers.setOnClickListener(null);
            mapManager.setFilterUsersChecked(switchFilterUsers.isChecked());
        }

        if(radioGroupMapTypeOptions != null) {
            radioGroupMapTypeOptions.setOnCheckedChangeListener(null);
        }
    }

    private void filterUsers()
    {
        if(mapTypesAndFiltersListener != null) {
            // The click listener runs after the switch has toggled, so the value sent is the
            // negation of its new state. Example: turning the users switch on sends Users with
            // visible false.
            mapTypesAndFiltersListener.onToggleMapFilters(MapLayers.Users, !switchFilterUsers.isChecked());
        }
    }

    private void filterCameras()
    {
        if(mapTypesAndFiltersListener != null) {
            mapTypesAndFiltersListener.onToggleMapFilters(MapLayers.Cameras, !switchFilterCameras.isChecked());
        }
    }

    private void onCheckedMapTypeOptions(int checkedId)
    {
        if(mapTypesAndFiltersListener != null) {
            // Ids other than the two buttons, such as -1 when the group is cleared, leave the map
            // type unchanged.
            switch (checkedId) {
                case R.id.radioButtonMap:
                    mapTypesAndFiltersListener.setMapType(MapStyleType.Vector);
                    break;
                case R.id.radioButtonSatellite:
                    mapTypesAndFiltersListener.setMapType(MapStyleType.Satellite);
                    break;
            }
        }
    }

    /**
     * These accessors need the view to exist, because the switch fields are null before view
     * creation and after onDestroyView.
     */
    public boolean isFilterCamerasChecked() {
        return switchFilterCameras.isChecked();
    }

    public void setFilterCameras(boolean filterCameras) {
        this.switchFilterCameras.setChecked(filterCameras);
    }

    public boolean isFilterUsersChecked() {
        return switchFilterUsers.isChecked();
    }

    public void setFilterUsers(boolean filterUsers) {
        this.switchFilterUsers.setChecked(filterUsers);
    }

    public void setMapTypesAndFiltersListener(MapTypesAndFiltersListener mapTypesAndFiltersListener) {
        this.mapTypesAndFiltersListener = mapTypesAndFiltersListener;
    }

    public interface MapTypesAndFiltersListener {
        void onToggleMapFilters(MapLayers mapLayer, boolean visible);
        void setMapType(MapStyleType mapStyleType);
    }

    @Subscribe
    public void onEvent(UIChangeDeviceLocationModeEvent event) {
        // Only a GPS-off event triggers the dialog, and only while the manager still needs
        // activation; events with GPS on are ignored.
        if (!event.isGpsEnabled() && locationManager.getIsLocationActivationNeeded()) {
            locationManager.showLocationActivationDialog(getActivity());
        }
    }

}
