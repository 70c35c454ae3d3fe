/*
 * Holds map screen state that lasts beyond a single view (centering, tracking mode, last position,
 * camera and user filter toggles) and forwards geocoding, place lookups and user location requests
 * to the bound service. Each forwarding method checks the bound service first and gives up,
 * returning null where a value is expected, when none is bound. A UIClientStopRunning event puts
 * the position and centering flags back to their starting values.
 */
package com.vellerex.italk.gui.managers;

import android.content.Context;

import com.vellerex.italk.gui.events.UIClientStopRunning;
import com.vellerex.italk.gui.models.MapCurrentPosition;
import com.vellerex.italk.gui.models.MapTrackingMode;
import com.vellerex.italk.gui.serviceConnection.ServiceConnectionManager;
import com.pelberen.sdk.models.location.Place;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MapManager {

    private boolean initializeLastPosition;

    /**
     * Starts true, and onEvent returns it to true whenever the client stops running.
     */
    private boolean centerMode = true;

    private MapTrackingMode mapTrackingMode = MapTrackingMode.Compass;

    private MapCurrentPosition mapLastPosition;

    private boolean isFilterCamerasChecked = true;

    private boolean isFilterUsersChecked = true;

    /**
     * Filled in by the subclass during instance setup; every service call goes through its bound
     * service, which is checked for null before each use.
     */
    @Bean
    ServiceConnectionManager serviceConnectionManager;

    public MapManager() {
        // Registering here means every instance, including the shared subclass singleton, receives
        // UIClientStopRunning events posted on the default bus.
        EventBus.getDefault().register(this);
    }

    public boolean isInitializeLastPosition() {
        return this.initializeLastPosition;
    }

    public void setInitializeLastPosition(boolean initializeLastPosition) {
        this.initializeLastPosition = initializeLastPosition;
    }

    public boolean isCenterMode() {
        return centerMode;
    }

    public void setCenterMode(boolean centerMode) {
        this.centerMode = centerMode;
    }

    public MapTrackingMode getMapTrackingMode() {
        return mapTrackingMode;
    }

    public String reverseGeocode(double latitude, double longitude) {
        if(null == this.serviceConnectionManager.getBoundService()) {
            // Without a bound service there is nothing to ask, so callers get null instead of an
            // address string and must handle that.
            return null;
        }
        return this.serviceConnectionManager.getBoundService().reverseGeocode(latitude, longitude);
    }

    public void setMapLastPosition(MapCurrentPosition mapLastPosition) {
        this.mapLastPosition = mapLastPosition;
    }

    public MapCurrentPosition getMapLastPosition() {
        return mapLastPosition;
    }

    /**
     * Marked to run off the calling thread; the subclass override hands the call to a background
     * executor.
     */
    @Background
    public void setEnableUsersLocations(Boolean val) {
        if(null == serviceConnectionManager.getBoundService()) {
            return;
        }
        serviceConnectionManager.getBoundService().setEnableUsersLocations(val);
    }

    public void requestUserLocation(String userName) {
        if(null == serviceConnectionManager.getBoundService()) {
            return;
        }
        this.serviceConnectionManager.getBoundService().requestLocation(userName);
    }

    public boolean isFilterCamerasChecked() {
        return isFilterCamerasChecked;
    }

    public void setFilterCamerasChecked(boolean isFilterCamerasChecked) {
        this.isFilterCamerasChecked = isFilterCamerasChecked;
    }

    public boolean isFilterUsersChecked() {
        return isFilterUsersChecked;
    }

    public void setFilterUsersChecked(boolean isFilterUsersChecked) {
        this.isFilterUsersChecked = isFilterUsersChecked;
    }

    public List<Place> getPlaces(Context context, String category, boolean nearByRequested){
        if(null == this.serviceConnectionManager.getBoundService()) {
            return null;
        }
        return this.serviceConnectionManager.getBoundService().getPlacesManager().getPlaces(context, category, nearByRequested);
    }

    @Subscribe
    public void onEvent(UIClientStopRunning event) {
        this.initializeLastPosition = false;
        this.centerMode = true;
    }
}
