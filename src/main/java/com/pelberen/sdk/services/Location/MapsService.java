/*
 * Keeps a building-by-floor table of indoor maps downloaded from RestService. An
 * AccountLoadedEvent with both the map and the private-maps setting on starts the service;
 * otherwise it stops. start() loads the maps and subscribes to syncs so each sync reloads them.
 * stop() only drops that subscription, so the last table stays readable. Each load builds a fresh
 * table and assigns it to the volatile field in one step, so getIndoorMaps never returns a
 * half-built table.
 */
package com.pelberen.sdk.services.Location;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelberen.sdk.common.Logger;
import com.pelberen.sdk.models.EventBusType;
import com.pelberen.sdk.models.location.IndoorMap;
import com.pelberen.sdk.models.location.LatLon;
import com.pelberen.sdk.models.location.MapImage;
import com.pelberen.sdk.models.location.MapImageJson;
import com.pelberen.sdk.models.location.MapJson;
import com.pelberen.sdk.models.location.MapVector;
import com.pelberen.sdk.models.location.MapVectorJson;
import com.pelberen.sdk.services.generalService.RestService;
import com.pelberen.sdk.services.generalService.events.AccountLoadedEvent;
import com.pelberen.sdk.utils.SdkEventBusProvider;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MapsService {
	private final static String LOG_TAG = "MapsService";
	
	/**
	 * The outer key is the building and the inner key is the floor.
	 */
	private volatile Hashtable<Integer, Hashtable<Integer, IndoorMap>> indoorMapTable = new Hashtable<Integer, Hashtable<Integer, IndoorMap>>();

    RestService restService;

	public void initialize() {
		SdkEventBusProvider.register(this, EventBusType.GENERAL);
	}	
	
	public void start() {
		Logger.debug(LOG_TAG, "start()");

        // start() needs indoor location enabled, while each load separately needs private maps
        // enabled.
        if (!restService.isEnabledIndoorLocation()) return;

		requestIndoorMaps();
        restService.addSyncListener(syncListener);
	}
	
	public void stop() {
		Logger.debug(LOG_TAG, "stop()");

        restService.removeSyncListener(syncListener);
    }

	private final RestService.SyncListener syncListener = () -> requestIndoorMaps();

    public Hashtable<Integer, Hashtable<Integer, IndoorMap>> getIndoorMaps(){
		return indoorMapTable;
	}
	 	
	protected void requestIndoorMaps() {
        if(!restService.isEnabledPrivateMaps()) return;

		MapJson[] maps = restService.getIndoorMaps();
		parseIndoorMaps(maps);
	}

    private void parseIndoorMaps(MapJson[] maps) {
        Hashtable<Integer, Hashtable<Integer, IndoorMap>> newTable = new Hashtable<Integer, Hashtable<Integer, IndoorMap>>();
        // A null response replaces the current table with an empty one.
        if (maps == null) { indoorMapTable = newTable; return; }

        Gson gson = new Gson();

		for (MapJson elem : maps) {
			// Errors are caught per entry, so one malformed map is logged and skipped while the
			// others still load.
			try {
				if (elem == null) continue;

				IndoorMap result;

				// Only the types "vector" and "image" are parsed; any other type is skipped.
				if (TextUtils.equals(elem.getType(), "vector")) {
					MapVector content = new MapVector();
					result = content;

					MapVectorJson map = gson.fromJson(elem.getMapData(), MapVectorJson.class);
					// The vector features are turned back into a JSON string for storage, while
					// the POI object is stored through toString().
					content.setMapData(gson.toJson(map.getFeatures()));
					if (map.getPoi() != null)
                        content.setPoi(map.getPoi().toString());
								
				} else if (TextUtils.equals(elem.getType(), "image")) {
					MapImage content = new MapImage();
					result = content;
					
					MapImageJson map = gson.fromJson(elem.getMapData(), MapImageJson.class);
					content.setUrl(map.getUrl());
                    if (map.getPoi() != null)
                        content.setPoi(gson.toJson(map.getPoi()));
					
					List<LatLon> coordinates = new ArrayList<LatLon>();
					// Each pair is read as [latitude, longitude], e.g. {52.5, 13.4} becomes
					// LatLon(52.5, 13.4).
					for (double[] coord : map.getCoordinates()) {
						double lat = coord[0];
						double lon = coord[1];
						coordinates.add(new LatLon(lat, lon));
					}

					content.setCoordinates(coordinates);
				} else {
					continue;
				}
				
				result.setTitle(elem.getTitle());
				result.setBuilding(elem.getBuilding());
				result.setFloor(elem.getFloor());
	
				// A later entry with the same building and floor replaces the earlier one.
				if (newTable.containsKey(result.getBuilding())) {
					newTable.get(result.getBuilding()).put(result.getFloor(), result);
				} else {
					Hashtable<Integer, IndoorMap> table = new Hashtable<Integer, IndoorMap>();
					table.put(result.getFloor(), result);
					newTable.put(result.getBuilding(), table);
				}
				
				
			} catch (Exception e) {
				Logger.warn(LOG_TAG, "initializeIndoorMaps exception", e);				
			}
		}
		indoorMapTable = newTable;
	}
	
	@Subscribe(sticky = true)
	public void onEvent(AccountLoadedEvent event) {
		if (event.getAccount() == null) {
			return;
		}
		
		// Both settings must be on; otherwise only the sync subscription is removed.
		if (event.getAccount().getAccountSettings().isMap() && event.getAccount().getAccountSettings().isPrivateMaps()) {
			start();
		} else {
			stop();
		}
	}

}
